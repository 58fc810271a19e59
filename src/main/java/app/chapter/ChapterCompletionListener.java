/*
 * When one audio file finishes, either plays the next one through the fragment or, past the last
 * position, resets the activity's audio controls and lets the screen turn off.
 */
package app.chapter;

import android.media.MediaPlayer;

import org.gardarel.quran.ChapterActivity;

public final class ChapterCompletionListener implements MediaPlayer.OnCompletionListener {
	public final ChapterFragment fragment;
	public final ChapterActivity activity;

	public ChapterCompletionListener(ChapterFragment fragment, ChapterActivity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaPlayer) {
		// When surahNumber + 1 is 1 or 9, the limit is one lower: with 7 verses and surahNumber 0,
		// position 6 still plays and position 7 stops.
		int maxScrollPosition =
				fragment.getSurahNumber() + 1 == 1 || fragment.getSurahNumber() + 1 == 9
				? fragment.getChapterVersesNumber() - 1
				: fragment.getChapterVersesNumber();
		if (fragment.getScrollPosition() <= maxScrollPosition) {
			fragment.playAudio();
		} else {
			activity.resetAudioControls(false);
			activity.setKeepScreenOn(false);
		}
	}
}

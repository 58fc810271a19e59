package app.chapter;

import android.media.MediaPlayer;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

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
		final ChapterFragment fragment = this.fragment;
		final ChapterActivity activity = this.activity;

		ChapterFragment.Companion companion = ChapterFragment.Companion;
		Intrinsics.d(fragment, "this$0");
		Intrinsics.d(activity, "$it");
		// For chapters 1 and 9 (indices 0 and 8) the limit is one less than the verse count. For
		// all others it is the count.
		int maxScrollPosition =
				fragment.getChapterIndex() + 1 == 1 || fragment.getChapterIndex() + 1 == 9
				? ((Number) fragment.chapterVersesNumberDelegate.a(
						fragment, ChapterFragment.delegatedProperties[1])).intValue() - 1
				: ((Number) fragment.chapterVersesNumberDelegate.a(
						fragment, ChapterFragment.delegatedProperties[1])).intValue();
		// Playback goes on while scrollPosition is within the limit. Past it, the audio controls
		// reset and keep-screen-on is released.
		if (fragment.scrollPosition <= maxScrollPosition) {
			fragment.playAudio();
		} else {
			KProperty[] properties = ChapterActivity.properties;
			activity.resetAudioControls(false);
			activity.setKeepScreenOn(false);
		}
	}
}

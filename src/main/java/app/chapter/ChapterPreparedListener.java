/*
 * Once the media player is prepared, starts playback, switches the activity's audio controls to
 * their playing state, shows the bars and keeps the screen on.
 */
package app.chapter;

import android.media.MediaPlayer;

import org.gardarel.quran.ChapterActivity;

public final class ChapterPreparedListener implements MediaPlayer.OnPreparedListener {
	public final ChapterActivity activity;

	public ChapterPreparedListener(ChapterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPrepared(MediaPlayer mediaPlayer) {
		mediaPlayer.start();
		activity.resetAudioControls(true);
		activity.showBars();
		activity.setKeepScreenOn(true);
	}
}

/*
 * Drives chapter 108 in a Robolectric ChapterActivity against a local server that holds three
 * verse files, and checks that the play button on the long-press sheet either plays from the
 * pressed verse onward or first downloads the verses that are missing. Setup writes the served
 * files, routes the app's https hosts to that server, marks storage mounted and fakes a wifi
 * network, all before the activity starts. Each test then decides which verses are on disk and
 * which ones ShadowMediaPlayer will accept. It then moves the main looper's clock in PREPARE and
 * DURATION steps, so playback advances one verse at a time. Download completion is driven by hand
 * through Recitations.
 */
package org.gardarel.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.chapter.ChapterFragment;

import org.gardarel.quran.db.DiscernmentDatabase;
import org.gardarel.quran.meaning.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Recitation playback and download from the verse sheet, chapter 108 (3 verses). */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /**
     * Every playable verse reports a 50 ms preparation delay and a 1000 ms length to
     * ShadowMediaPlayer. Advancing DURATION + PREPARE (1050 ms) therefore moves from one playing
     * verse to the next: the verse ends at 1000 ms and the following one is prepared and playing
     * 50 ms later.
     */
    private static final int PREPARE = 50;
    private static final int DURATION = 1000;

    /**
     * Root of the files the server hands out. Its layout 1/108/<verse>.mp3 matches the path part
     * of the download URIs, which differs from the app's local layout 108/1/<verse>.mp3 built by
     * path.
     */
    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private recitations.RecitationsServer server;
    private ConnectivityManager connectivity;
    private ActivityController<ChapterActivity> controller;
    private ChapterActivity activity;
    private ChapterFragment fragment;
    private RecyclerView verses;

    @Before
    public void openChapter() throws Exception {
        for (int verse = 1; verse <= 3; verse++) {
            write(new File(served.getRoot(), "1/108/" + verse + ".mp3"));
        }
        server = new recitations.RecitationsServer(served.getRoot());
        Recitations.route(server.getPort());
        // Mounted storage and a wifi network are set up before the activity is created;
        // failingServerOrNoNetworkSaySo later clears the active network info to get the
        // no-connection toast instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        connectivity = ApplicationProvider.getApplicationContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);

        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ChapterActivity.class).putExtra("NUMBER", 108);
        controller = Robolectric.buildActivity(ChapterActivity.class, intent).setup();
        activity = controller.get();
        Waits.idleUntil(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        fragment = (ChapterFragment) activity.getSupportFragmentManager().getFragments().get(0);
        verses = fragment.requireView().findViewById(R.id.recycler_view);
        // Row n holds verse n, as openSheetAndPlay(1) followed by assertPlaying(1) shows, so
        // waiting for position 3 means all three verse rows are laid out before any test presses
        // one.
        Waits.idleUntil(() -> verses.getLayoutManager() != null && verses.getLayoutManager().findViewByPosition(3) != null);
    }

    @After
    public void close() {
        // Stops this test's server; the next setup starts a new one and Recitations.route points
        // the hosts at its port.
        server.close();
        DiscernmentDatabase.reset();
    }

    @Test
    public void playsChapterFromPressedVerse() throws Exception {
        for (int verse = 1; verse <= 3; verse++) {
            onDisk(verse);
        }
        MenuItem audioItem = ((Toolbar) activity.findViewById(R.id.page_toolbar)).getMenu().findItem(R.id.action_audio);
        // All three verses are on disk with media info, so pressing play closes the sheet at once
        // instead of showing the downloading state.
        openSheetAndPlay(1);
        assertFalse(fragment.getBottomSheet().isShowing());
        // After the 50 ms preparation, verse 1 is playing, the toolbar audio item shows pause, and
        // the window keeps the screen on.
        advance(PREPARE);
        assertPlaying(1);
        assertTrue(audioItem.isVisible());
        assertIcon(R.drawable.ic_pause, audioItem);
        assertTrue(screenKeptOn());

        // 1050 ms: verse 1 ends at 1000 ms and verse 2 finishes preparing 50 ms later.
        advance(DURATION + PREPARE);
        assertPlaying(2);

        // The toolbar item toggles between pause and resume, swapping its icon each time; resuming
        // continues verse 2 rather than starting over.
        clickAudioItem();
        assertFalse(activity.getMediaPlayer().isPlaying());
        assertIcon(R.drawable.ic_play, audioItem);
        clickAudioItem();
        assertPlaying(2);
        assertIcon(R.drawable.ic_pause, audioItem);

        // Pressing play from the sheet while verse 2 is playing restarts the sequence at the
        // pressed verse.
        openSheetAndPlay(1);
        advance(PREPARE);
        assertPlaying(1);

        // Two steps of 1050 ms reach verse 3. The third step lets verse 3 end with nothing after
        // it, so playback stops with verse 3 still the data source, the audio item hidden and the
        // keep-screen-on flag cleared.
        advance(DURATION + PREPARE);
        advance(DURATION + PREPARE);
        assertPlaying(3);
        advance(DURATION + PREPARE);
        assertFalse(activity.getMediaPlayer().isPlaying());
        assertEquals(DataSource.toDataSource(path(3)), shadowOf(activity.getMediaPlayer()).getDataSource());
        assertFalse(audioItem.isVisible());
        assertFalse(screenKeptOn());
    }

    @Test
    public void downloadsMissingVersesThenPlays() throws Exception {
        // Verse 2 is a file on disk, verse 1 has media info but no file, and verse 3 has neither,
        // so only verses 1 and 3 are expected in the queue, in that order.
        write(new File(path(2)));
        playable(1);
        openSheetAndPlay(1);
        assertTrue(fragment.getBottomSheet().isShowing());
        assertDownloading(true);

        // The queue fills after the click returns, so the test waits for the last expected URI
        // before comparing the whole list.
        Waits.idleUntil(() -> queuedUris().contains("https://verses.quran.com/1/108/3.mp3"));
        List<String> expected = List.of("https://verses.quran.com/1/108/1.mp3", "https://verses.quran.com/1/108/3.mp3");
        assertEquals(expected, queuedUris());

        List<Long> ids = Recitations.queued(activity);
        // Completing only the first download leaves the sheet in its downloading state with
        // nothing playing, so playback waits for every queued verse.
        Recitations.complete(activity, ids.get(0));
        advance(PREPARE);
        assertDownloading(true);
        assertFalse(activity.getMediaPlayer().isPlaying());
        // Once the last download completes, the downloading view gives way to the audio controls.
        // Verse 1 then plays after its 50 ms preparation and the sheet is dismissed.
        Recitations.complete(activity, ids.get(1));
        assertDownloading(false);
        advance(PREPARE);
        assertPlaying(1);
        assertFalse(fragment.getBottomSheet().isShowing());
    }

    @Test
    public void failingServerOrNoNetworkSaySo() throws Exception {
        // With the server closed, nothing answers on the routed port. The test waits for the
        // download_failed toast instead of using a fixed delay.
        server.close();
        openSheetAndPlay(1);
        String failed = activity.getString(R.string.download_failed);
        Waits.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertDownloading(false);

        // With the active network cleared, a second press reports no internet connection and
        // queues no download.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fragment.getBottomSheet().findViewById(R.id.play_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertDownloading(false);
        assertTrue(Recitations.queued(activity).isEmpty());
    }

    @Test
    public void failedDownloadOrOneEndedWhilePausedIsNotWaitedOnForever() throws Exception {
        // Verses 2 and 3 are ready, and verse 1 is playable but absent, so exactly one request is
        // queued.
        onDisk(2);
        onDisk(3);
        playable(1);
        openSheetAndPlay(1);
        Waits.idleUntil(() -> Recitations.queued(activity).size() == 1);
        long failed = Recitations.queued(activity).get(0);
        // The request is marked failed and its completion broadcast by hand, as
        // Recitations.complete does for success. The app must then end the downloading state, show
        // a toast and release the keep-screen-on flag.
        Recitations.request(activity, failed).setStatus(DownloadManager.STATUS_FAILED);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, failed));
        shadowOf(Looper.getMainLooper()).idle();
        assertDownloading(false);
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(screenKeptOn());

        // Pressing play again queues a second request. The failed one stays listed, so the new one
        // is at index 1.
        fragment.getBottomSheet().findViewById(R.id.play_icon).performClick();
        Waits.idleUntil(() -> Recitations.queued(activity).size() == 2);
        // The completion is broadcast while the activity is paused. After resume the app still
        // starts verse 1, so a download that finished in the background is not waited on.
        controller.pause();
        Recitations.complete(activity, Recitations.queued(activity).get(1));
        controller.resume();
        advance(PREPARE);
        assertPlaying(1);
    }

    private void openSheetAndPlay(int row) {
        View item = verses.getLayoutManager().findViewByPosition(row);
        // Only ACTION_DOWN is sent; holding it past the long-press timeout plus 10 ms is what
        // opens the verse sheet.
        long now = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
        assertTrue(fragment.getBottomSheet().isShowing());
        fragment.getBottomSheet().findViewById(R.id.play_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickAudioItem() {
        ((Toolbar) activity.findViewById(R.id.page_toolbar)).getMenu().performIdentifierAction(R.id.action_audio, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock by millis and runs every task due in that span; this is how
     * media preparation and completion are reached.
     */
    private static void advance(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Local file for a verse of chapter 108 under the fragment's files directory.
     * ShadowMediaPlayer matches media info and data sources against this exact string.
     */
    private String path(int verse) {
        return fragment.getFilesDirPath() + "/108/1/" + verse + ".mp3";
    }

    private void onDisk(int verse) throws Exception {
        write(new File(path(verse)));
        playable(verse);
    }

    /**
     * Registers media info for the verse's path so ShadowMediaPlayer can prepare it, whether or
     * not the file exists.
     */
    private void playable(int verse) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path(verse)), new ShadowMediaPlayer.MediaInfo(DURATION, PREPARE));
    }

    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A three-byte body is enough, because what plays is decided by the media info registered
        // in playable.
        Files.write(file.toPath(), new byte[] {'I', 'D', '3'});
    }

    private void assertPlaying(int verse) {
        assertTrue(activity.getMediaPlayer().isPlaying());
        assertEquals(DataSource.toDataSource(path(verse)), shadowOf(activity.getMediaPlayer()).getDataSource());
    }

    private static void assertIcon(int drawable, MenuItem item) {
        assertEquals(drawable, shadowOf(item.getIcon()).getCreatedFromResId());
    }

    private boolean screenKeptOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * While downloading, the sheet hides its audio controls and shows the downloading view;
     * otherwise the reverse holds.
     */
    private void assertDownloading(boolean downloading) {
        View sheet = fragment.getDialogView();
        assertEquals(downloading ? View.GONE : View.VISIBLE, sheet.findViewById(R.id.audio).getVisibility());
        assertEquals(downloading ? View.VISIBLE : View.GONE, sheet.findViewById(R.id.downloading).getVisibility());
    }

    /**
     * URIs of all queued requests, in the download manager's query order; the download test
     * expects this order to follow verse order.
     */
    private List<String> queuedUris() {
        List<String> uris = new ArrayList<>();
        for (long id : Recitations.queued(activity)) {
            uris.add(Recitations.request(activity, id).getUri().toString());
        }
        return uris;
    }
}

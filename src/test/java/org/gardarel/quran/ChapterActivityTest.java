/*
 * Exercises the chapter screen in Robolectric: opening it from the chapter list or by intent, its
 * verse rows, header and action bar, paging between chapters, hiding the bars, the long-press
 * verse sheet, and the back and up exits with their bookmark. open builds ChapterActivity from an
 * intent and waits until the pager's current page has its rows laid out. rows finds that page's
 * list through the tag ViewPager2 gives each page fragment. touch, tap and longPress build touch
 * events on the main looper's clock, so tap and long-press detection run through the normal view
 * code.
 */
package org.gardarel.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;
import com.l4digital.fastscroll.FastScroller;

import org.gardarel.quran.db.DiscernmentDatabase;
import org.gardarel.quran.meaning.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChapterActivityTest {
    private final Context app = ApplicationProvider.getApplicationContext();

    @After
    public void closeDatabase() {
        DiscernmentDatabase.reset();
    }

    /** The chapter list's row tap, as a user makes it, gives the intent that opens the chapter. */
    private ActivityController<ChapterActivity> openFromList(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.surah_list);
        // Waits until there are more than row children so the row exists before it is clicked. The
        // click only records the next started activity, which open then launches.
        Waits.idleUntil(() -> list.getChildCount() > row);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static ActivityController<ChapterActivity> open(Intent intent) {
        ActivityController<ChapterActivity> controller =
                Robolectric.buildActivity(ChapterActivity.class, intent).setup();
        // The page waited on is whichever page the intent led the pager to; for chapter 2 that is
        // page 1.
        int page = controller.get().<ViewPager2>findViewById(R.id.v_pager).getCurrentItem();
        // More than two children means at least three rows are attached before a test reads them.
        Waits.idleUntil(() -> rows(controller.get(), page) != null && rows(controller.get(), page).getChildCount() > 2);
        return controller;
    }

    private static RecyclerView rows(ChapterActivity activity, int page) {
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, looked
        // up here by page position. Null is returned until both the fragment and its view exist,
        // so rows can serve as a wait condition.
        androidx.fragment.app.Fragment f = activity.getSupportFragmentManager().findFragmentByTag("f" + page);
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recycler_view);
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View row, int action, long downTime) {
        // The event time is now while downTime stays fixed, so an UP sent later is measured from
        // its matching DOWN.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 10, 10, 0);
        row.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(View row) {
        long down = SystemClock.uptimeMillis();
        touch(row, MotionEvent.ACTION_DOWN, down);
        // 50 ms is well under the long-press timeout, so the DOWN and UP pair reads as a tap; the
        // final idle runs the resulting click handling.
        idleFor(50);
        touch(row, MotionEvent.ACTION_UP, down);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog longPress(View row) {
        touch(row, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        // Holding past the long-press timeout with no UP fires the long press; the newest dialog
        // is returned as the verse sheet.
        idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsChapterVersesHeaderAndSwipesToNext() {
        // Row 1 of the list is chapter 2, which the pager shows as page 1.
        ChapterActivity activity = openFromList(1).get();
        RecyclerView rows = rows(activity, 1);
        // Position 0 is the opening formula row, which has no translation, so verse n sits at
        // position n. The 287 items are therefore the formula plus 286 verses.
        assertEquals(287, rows.getAdapter().getItemCount());
        View formula = rows.getChildAt(0);
        assertEquals("\u00f3", text(formula, R.id.surah_verse));
        assertEquals(View.GONE, formula.findViewById(R.id.surah_verse_translation).getVisibility());
        View first = rows.getChildAt(1);
        String verse = text(first, R.id.surah_verse);
        assertTrue(verse, verse.startsWith("\u0627\u0644\u0653\u0645\u0653 \ufd3f") && verse.endsWith("\ufd3e"));
        assertEquals("1. Alif, Lam, Meem", text(first, R.id.surah_verse_translation));
        assertTrue(text(rows.getChildAt(2), R.id.surah_verse_translation).startsWith("2. This is the Book"));
        FastScroller.SectionIndexer labels = (FastScroller.SectionIndexer) rows.getAdapter();
        // The fast scroller labels position 0 as the formula and every other position by its verse
        // number.
        assertEquals("Basmalah|Verse 1", labels.getSectionText(0) + "|" + labels.getSectionText(1));
        View page = (View) rows.getParent();
        assertEquals("^", text(page, R.id.surah_name));
        assertEquals("2. Al-Baqarah", text(page, R.id.surah_lang_name));
        assertEquals("The Cow", text(page, R.id.surah_lang_name_trans));
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("Chapter Al-Baqarah", String.valueOf(bar.getTitle()));
        assertEquals("2. The Cow", String.valueOf(bar.getSubtitle()));

        ViewPager2 pager = activity.findViewById(R.id.v_pager);
        pager.beginFakeDrag();
        // A leftward drag of 60 % of the width is past half a page, so after the 1000 ms idle the
        // pager settles on the next chapter.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        idleFor(1000);
        assertEquals(2, pager.getCurrentItem());
        Waits.idleUntil(() -> rows(activity, 2) != null && rows(activity, 2).getChildCount() > 0);
        assertEquals("3. Ali 'Imran", text((View) rows(activity, 2).getParent(), R.id.surah_lang_name));

        // Chapter 1 has no separate formula row: all 7 of its items are verses, and position 0
        // already holds verse 1.
        ChapterActivity opener = open(new Intent(app, ChapterActivity.class).putExtra("NUMBER", 1)).get();
        RecyclerView openerRows = rows(opener, 0);
        assertEquals(7, openerRows.getAdapter().getItemCount());
        assertTrue(text(openerRows.getChildAt(0), R.id.surah_verse_translation).startsWith("1. In the name of Allah"));
    }

    @Test
    public void barsHideThreeSecondsAfterResumeAndTapsToggleThem() {
        ChapterActivity activity = open(new Intent(app, ChapterActivity.class).putExtra("NUMBER", 2)).get();
        View decor = activity.getWindow().getDecorView();
        View appBar = activity.findViewById(R.id.app_bar);
        // Just before three seconds after resume, the system UI flags still hold the visible-bars
        // value. 200 ms later, past the three-second mark, they switch to the hidden-bars value.
        idleFor(2900);
        assertEquals(1280, decor.getSystemUiVisibility());
        idleFor(200);
        assertEquals(3844, decor.getSystemUiVisibility());

        View verse = rows(activity, 1).getChildAt(1);
        // A tap on a verse while the bars are hidden restores the visible flags and moves the app
        // bar back to translation 0; the next tap hides them again and moves the app bar above its
        // place. The 500 ms idles let each toggle and its animation finish.
        tap(verse);
        idleFor(500);
        assertEquals(1280, decor.getSystemUiVisibility());
        assertEquals(0f, appBar.getTranslationY(), 0f);
        tap(verse);
        idleFor(500);
        assertEquals(3844, decor.getSystemUiVisibility());
        assertTrue(appBar.getTranslationY() < 0);
    }

    @Test
    public void longPressSheetFavouritesSharesAndPicksReciter() {
        SharedPreferences audio = app.getSharedPreferences("audio", Context.MODE_PRIVATE);
        // The preference is committed before the activity exists, so the sheet's spinner opens on
        // reciter id 3.
        audio.edit().putInt("reciter_id", 3).commit();
        ChapterActivity activity = open(new Intent(app, ChapterActivity.class).putExtra("NUMBER", 2)).get();
        View verse = rows(activity, 1).getChildAt(1);
        SharedPreferences favorites = app.getSharedPreferences("favorites", Context.MODE_PRIVATE);

        Dialog sheet = longPress(verse);
        assertTrue(sheet.isShowing());
        assertEquals("Chapter 2 (Al-Baqarah) - Verse 1", text(sheet.getWindow().getDecorView(), R.id.verse_info));
        TextView favorite = sheet.findViewById(R.id.favorite_button);
        assertEquals("Add to favorites", String.valueOf(favorite.getText()));
        favorite.performClick();
        // A favourite is stored under the verse's overall number, used as both key and value:
        // chapter 1's 7 verses plus verse 1 of chapter 2 gives 8.
        assertEquals(8, favorites.getInt("8", 0));
        assertEquals("Verse added to favorites", ShadowToast.getTextOfLatestToast());
        // Adding a favourite makes the sheet dismiss itself within the 500 ms idle.
        idleFor(500);
        assertFalse(sheet.isShowing());

        longPress(verse);
        // The reference taken from the first sheet shows the new label, so the second long press
        // shows the same sheet again with refreshed state.
        assertEquals("Remove from favorites", String.valueOf(favorite.getText()));
        favorite.performClick();
        assertFalse(favorites.contains("8"));
        assertEquals("Verse removed from favorites", ShadowToast.getTextOfLatestToast());

        sheet = longPress(verse);
        sheet.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent. Its text is the verse, then the
        // translation without its number prefix, then the verse info, separated by blank lines.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("\u0627\u0644\u0653\u0645\u0653\n\nAlif, Lam, Meem\n\nChapter 2 (Al-Baqarah) - Verse 1",
                send.getStringExtra(Intent.EXTRA_TEXT));

        Spinner reciters = sheet.findViewById(R.id.reciters);
        assertEquals("Abdul Rahman Al Sudais", reciters.getSelectedItem());
        // Spinner position and stored id differ: selecting position 4 saves reciter id 7.
        reciters.setSelection(4);
        idleFor(100);
        assertEquals(7, audio.getInt("reciter_id", 0));
    }

    @Test
    public void backFinishesAndSavesBookmarkWhichListReopens() {
        ActivityController<ChapterActivity> controller =
                open(new Intent(app, ChapterActivity.class).putExtra("NUMBER", 2));
        RecyclerView rows = rows(controller.get(), 1);
        ((LinearLayoutManager) rows.getLayoutManager()).scrollToPositionWithOffset(5, -10);
        idleFor(100);
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(controller.get().isFinishing());
        assertEquals(R.anim.right_out, shadowOf(controller.get()).getPendingTransitionExitAnimationResourceId());
        // The bookmark preferences are read only after the activity has gone through pause, stop
        // and destroy.
        controller.pause().stop().destroy();
        SharedPreferences bookmark = app.getSharedPreferences(app.getString(R.string.bookmark_preferences), Context.MODE_PRIVATE);
        assertEquals(2, bookmark.getInt("bookmark_chapter", 0));
        assertEquals(6, bookmark.getInt("bookmark_chapter_position", 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bookmarkButton = main.findViewById(R.id.bookmark);
        // The bookmark button appears on the chapter list once it is shown. It reopens the saved
        // chapter on its page (page 1 for chapter 2) with row 6 as the first fully visible row.
        Waits.idleUntil(() -> bookmarkButton.isShown());
        bookmarkButton.performClick();
        ChapterActivity reopened = open(shadowOf(main).getNextStartedActivity()).get();
        assertEquals(1, reopened.<ViewPager2>findViewById(R.id.v_pager).getCurrentItem());
        LinearLayoutManager layout = (LinearLayoutManager) rows(reopened, 1).getLayoutManager();
        assertEquals(6, layout.findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void upFinishesWithSlide() {
        ChapterActivity activity = open(new Intent(app, ChapterActivity.class).putExtra("NUMBER", 2)).get();
        // Up finishes with a slide: left_in is the enter animation and right_out the exit one, the
        // same exit that back uses.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.left_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.right_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}

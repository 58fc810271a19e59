/*
 * Robolectric tests for the search screen: each test starts SearchResultsActivity with an
 * ACTION_SEARCH intent and checks the results list, grouped by chapter, and the sheet that a long
 * press opens. The search helper brings the activity to a fixed state before any assertion: it
 * waits until the list has an adapter, expands the first group and runs the main looper, so the
 * tests can read rows straight from the ExpandableListView's children. DiscernmentDatabase.reset
 * runs after every test, so each test starts without the previous test's database state.
 */
package org.gardarel.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.gardarel.quran.db.DiscernmentDatabase;
import org.gardarel.quran.meaning.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest {
    @After
    public void closeDatabase() {
        DiscernmentDatabase.reset();
    }

    /**
     * Returns only once the results are on screen. A search with no matches gives an adapter with
     * zero groups, so it skips the expansion, because there is no group 0 to expand.
     */
    private static SearchResultsActivity search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        ExpandableListView list = activity.findViewById(R.id.search_results_list);
        // The adapter is set only after the query's work is posted back to the main looper, so
        // reading the list before this would see a null adapter.
        Waits.idleUntil(() -> list.getExpandableListAdapter() != null);
        if (list.getExpandableListAdapter().getGroupCount() > 0) {
            list.expandGroup(0);
        }
        // Runs the work queued by the expansion, so the verse rows under group 0 exist by the time
        // a test calls getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static CharSequence text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText();
    }

    @Test
    public void searchShowsResultsGroupedByChapterWithQueryHighlighted() {
        // The query is padded with spaces, and the header below shows it trimmed.
        View screen = search(" Gabriel ").getWindow().getDecorView();
        assertEquals("Gabriel", text(screen, R.id.search_query).toString());
        assertEquals("Search results", text(screen, R.id.search_results).toString());
        // The 7 matching verses fall into 6 chapter groups, so one chapter holds two of them. The
        // first group, chapter 2, is that chapter.
        assertEquals("7 verses", text(screen, R.id.search_results_number).toString());
        ExpandableListView list = screen.findViewById(R.id.search_results_list);
        assertEquals(6, list.getExpandableListAdapter().getGroupCount());
        // With group 0 expanded, child 0 is that group's header row and child 1 is its first verse
        // row.
        View group = list.getChildAt(0);
        assertEquals("2", text(group, R.id.chapter_number).toString());
        assertEquals("The Cow", text(group, R.id.chapter_lang_name_translation).toString());
        assertEquals("2 verses", text(group, R.id.chapter_verses).toString());

        Spanned translation = (Spanned) text(list.getChildAt(1), R.id.verse_translation);
        assertTrue(translation.toString().startsWith("97. Say, \"Whoever is an enemy to Gabriel"));
        // There is exactly one highlight span, and it covers just the matched word: it starts at
        // the word's index and ends 7 characters later, the length of "Gabriel".
        ForegroundColorSpan[] spans = translation.getSpans(0, translation.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        int start = translation.toString().indexOf("Gabriel");
        assertEquals(start, translation.getSpanStart(spans[0]));
        assertEquals(start + 7, translation.getSpanEnd(spans[0]));

        // A second search in the same test covers the empty case: the header switches to the
        // no-results text, the count view is hidden and the adapter has no groups.
        View none = search("zzzq").getWindow().getDecorView();
        assertEquals("No search results.", text(none, R.id.search_results).toString());
        assertEquals(View.GONE, none.findViewById(R.id.search_results_number).getVisibility());
        assertEquals(0, ((ExpandableListView) none.findViewById(R.id.search_results_list))
                .getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void longPressOnResultOpensSheetToFavouriteAndShare() {
        SearchResultsActivity activity = search("Gabriel");
        // Child 1 is the first verse under the expanded chapter 2 group, the row that the sheet
        // below describes as verse 97.
        View row = ((ExpandableListView) activity.findViewById(R.id.search_results_list)).getChildAt(1);
        assertTrue(row.performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View sheet = dialog.getWindow().getDecorView();
        // The audio control stays hidden in a sheet opened from search results.
        assertEquals(View.GONE, sheet.findViewById(R.id.audio).getVisibility());
        assertEquals("Chapter 2 (Al-Baqarah) - Verse 97", text(sheet, R.id.verse_info).toString());
        assertEquals("Add to favorites", text(sheet, R.id.favorite_button).toString());

        sheet.findViewById(R.id.favorite_button).performClick();
        // Adding a favourite writes to the "favorites" preferences an int under the key "104"
        // whose value is the same number; the default of 0 means the key is absent.
        assertEquals(104, ApplicationProvider.getApplicationContext()
                .getSharedPreferences("favorites", Context.MODE_PRIVATE).getInt("104", 0));
        assertEquals("Verse added to favorites", ShadowToast.getTextOfLatestToast());
        // A tap on the favourite button both saves the verse and closes the sheet.
        assertFalse(dialog.isShowing());
        row.performLongClick();
        // The check reads from the first sheet's view, so it relies on the second long press
        // showing that same dialog again with its button label updated.
        assertEquals("Remove from favorites", text(sheet, R.id.favorite_button).toString());

        // Sharing starts a chooser whose wrapped intent carries the text: the translation, then a
        // blank line, then the same chapter and verse reference that the sheet shows.
        sheet.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("Whoever is an enemy to Gabriel"));
        assertTrue(shared.endsWith("\n\nChapter 2 (Al-Baqarah) - Verse 97"));
    }
}

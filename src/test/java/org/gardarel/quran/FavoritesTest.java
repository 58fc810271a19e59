/*
 * Seeds three favourites in the "favorites" preferences and checks the Favorites tab of
 * MainActivity. Verses must be grouped by chapter in an expandable list, and a long press must ask
 * for confirmation. Cancelling keeps the verse; confirming removes it, shows a toast and updates
 * the chapter's verse count. The tab is reached by clicking it, and the test waits until the list
 * adapter reports both groups.
 */
package org.gardarel.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;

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
public class FavoritesTest {
    @After
    public void closeDatabase() {
        DiscernmentDatabase.reset();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void favouritesTabListsByChapterAndLongPressRemovesAfterConfirmation() {
        SharedPreferences favorites = ApplicationProvider.getApplicationContext()
                .getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // Keys and values are overall verse numbers. 104 and 105 fall in chapter 2 and 5233 in
        // chapter 66, which gives the two groups waited for below.
        favorites.edit().putInt("5233", 5233).putInt("104", 104).putInt("105", 105).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(1).view.performClick();
        Waits.idleUntil(() -> {
            ExpandableListView list = activity.findViewById(R.id.favorite_verses);
            return list != null && list.getExpandableListAdapter() != null
                    && list.getExpandableListAdapter().getGroupCount() == 2;
        });
        ExpandableListView list = activity.findViewById(R.id.favorite_verses);
        // With group 0 expanded, the list's children are chapter 2's header, its two verses, and
        // then chapter 66's header.
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(list.getChildAt(0), R.id.chapter_number));
        assertEquals("2 verses", text(list.getChildAt(0), R.id.chapter_verses));
        assertEquals("66", text(list.getChildAt(3), R.id.chapter_number));
        View row = list.getChildAt(1);
        // The row shows the overall number 104, while its translation starts with the verse's
        // number inside chapter 2: 104 minus chapter 1's 7 verses is 97.
        assertEquals("104", text(row, R.id.verse_id));
        assertTrue(text(row, R.id.verse_translation).startsWith("97. Say, \"Whoever is an enemy to Gabriel"));

        assertTrue(row.performLongClick());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog; the favourite stays stored with its value.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(104, favorites.getInt("104", 0));

        row.performLongClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove favorite", text(dialog.getWindow().getDecorView(), R.id.alertTitle));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(favorites.contains("104"));
        assertEquals("Verse removed from favorites", ShadowToast.getTextOfLatestToast());
        // The list refreshes after the removal, so the test waits for chapter 2 to hold one child
        // before checking the singular "1 verse" label.
        Waits.idleUntil(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
        assertEquals("1 verse", text(list.getChildAt(0), R.id.chapter_verses));
    }
}

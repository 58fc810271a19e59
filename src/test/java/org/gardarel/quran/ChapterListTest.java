/*
 * Checks the chapter list on MainActivity. The first rows must show number, names, verse count and
 * place of revelation, the progress bar must be gone and the bookmark shown. Tapping a row must
 * start ChapterActivity for that chapter, and an activity created under the fr qualifier must show
 * French translated names. row waits until the list has bound a view holder for the position
 * before reading it.
 */
package org.gardarel.quran;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.gardarel.quran.db.DiscernmentDatabase;
import org.gardarel.quran.meaning.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChapterListTest {
    @After
    public void closeDatabase() {
        DiscernmentDatabase.reset();
    }

    private static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.surah_list);
        Waits.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowChapterDetailsAndTapOpensChapter() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View first = row(activity, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bookmark).getVisibility());
        assertEquals("1", text(first, R.id.surah_number));
        assertEquals("Al-Fatihah", text(first, R.id.surah_lang_name));
        assertEquals("The Opener", text(first, R.id.surah_lang_name_trans));
        assertEquals("7 verses", text(first, R.id.surah_verses));
        assertEquals("Mecca", text(first, R.id.surah_type));
        View second = row(activity, 1);
        assertEquals("The Cow", text(second, R.id.surah_lang_name_trans));
        assertEquals("Madina", text(second, R.id.surah_type));

        // Row index 1 is chapter 2, so the started intent must carry NUMBER 2, the same extra the
        // other tests use to open ChapterActivity directly.
        second.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("NUMBER", 0));

        // The qualifier applies to activities created afterwards, so a new MainActivity is built
        // to see the French names.
        RuntimeEnvironment.setQualifiers("fr");
        MainActivity french = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("La vache", text(row(french, 1), R.id.surah_lang_name_trans));
    }
}

/*
 * Checks that CursorUtil.getColumnIndexOrThrow finds a column by its plain name, falls back to the
 * name in back quotes, and throws IllegalArgumentException when neither exists.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CursorUtilTest {
    @Test
    public void plainNameThenBackQuotedNameElseThrows() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"verseId", "`verseText`"});
        assertEquals(0, CursorUtil.getColumnIndexOrThrow(cursor, "verseId"));
        // Only the back-quoted column exists, so index 1 comes from the fallback.
        assertEquals(1, CursorUtil.getColumnIndexOrThrow(cursor, "verseText"));
        assertThrows(IllegalArgumentException.class, () -> CursorUtil.getColumnIndexOrThrow(cursor, "surahNumber"));
    }
}

package app.ui;

import android.database.Cursor;

public class CursorUtil {
    // Falls back to the back-quoted column name when the plain one is not found
    public static int getColumnIndexOrThrow(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        // getColumnIndex returns -1 when the name is absent. The quoted lookup throws
        // IllegalArgumentException if that form is missing too.
        return index >= 0 ? index : cursor.getColumnIndexOrThrow("`" + columnName + "`");
    }
}

/*
 * Long-click listener shared by two lists, with its behaviour chosen by the constructor used. On a
 * verse row it fills in and opens that verse's actions sheet. On a favourite row it asks before
 * removing the favourite. Each constructor fixes a kind code plus an owner adapter and an extra
 * object, which onLongClick casts back according to the kind. Both branches return true, so the
 * long click is consumed and no further handling follows.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


import app.favorites.FavoriteRemoveListener;
import app.favorites.FavoriteVersesAdapter;
import app.favorites.NoOpClickListener;
import org.gardarel.quran.meaning.R;

public final class LongClickHandler implements View.OnLongClickListener {
    public final int kind;
    public final Object owner;
    public final Object extra;

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                // Fill in and show the verse actions sheet
                VerseAdapter verseAdapter = (VerseAdapter) this.owner;
                VerseAdapter.VerseViewHolder verseViewHolder = (VerseAdapter.VerseViewHolder) this.extra;
                // The label is built from the holder's current verse, in the form "<chapter label>
                // 2 (name) - <verse label> 255", using its chapter number, chapter name and verse
                // number.
                String verseInfo = verseAdapter.context.getString(R.string.chapter_label) + " " + verseViewHolder.getVerse().surahNumber
                        + " (" + verseViewHolder.getVerse().surahName + ") - "
                        + verseAdapter.context.getString(R.string.verse_label) + " " + verseViewHolder.getVerse().verseNumber;
                ((TextView) verseViewHolder.sheetView.findViewById(R.id.verse_info)).setText(verseInfo);
                Button button = (Button) verseViewHolder.sheetView.findViewById(R.id.favorite_button);
                // The favourite flag lives in the holder's prefs under the verse id as a string
                // key. A missing entry reads as 0, so the button offers to add; any other value
                // makes it offer to remove.
                if (verseViewHolder.prefs.getInt(String.valueOf(verseViewHolder.getVerse().verseId), 0) == 0) {
                    button.setText(verseAdapter.context.getString(R.string.favorite_add));
                } else {
                    button.setText(verseAdapter.context.getString(R.string.favorite_remove));
                }
                verseViewHolder.bottomSheet.show();
                return true;
            default:
                // Ask for confirmation before removing the favorite
                FavoriteVersesAdapter favoriteVersesAdapter = (FavoriteVersesAdapter) this.owner;
                View itemView = (View) this.extra;
                Context context = favoriteVersesAdapter.context;
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                // The positive button's listener gets the context, the row view and the adapter,
                // so removal happens only when OK is pressed; Cancel uses the shared no-op
                // listener and only dismisses.
                FavoriteRemoveListener favoriteRemoveListener = new FavoriteRemoveListener(context, itemView, favoriteVersesAdapter);
                builder.setPositiveButton(R.string.dialog_ok, favoriteRemoveListener);
                NoOpClickListener noOpClickListener = NoOpClickListener.INSTANCE;
                builder.setNegativeButton(R.string.dialog_cancel, noOpClickListener);
                builder.setMessage(R.string.dialog_message);
                builder.setTitle(R.string.dialog_title);
                builder.create().show();
                return true;
        }
    }

    public LongClickHandler(VerseAdapter verseAdapter, VerseAdapter.VerseViewHolder verseViewHolder) {
        this.kind = 0;
        this.owner = verseAdapter;
        this.extra = verseViewHolder;
    }

    public LongClickHandler(FavoriteVersesAdapter favoriteVersesAdapter, View view) {
        this.kind = 1;
        this.owner = favoriteVersesAdapter;
        this.extra = view;
    }
}

/*
 * Deletes a favorite verse when a dialog button is pressed. It reads the verse id shown in the
 * list row, removes that key from the "favorites" shared preferences, tells the adapter's listener
 * that the data changed, and shows a short toast.
 */
package app.favorites;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.gardarel.quran.meaning.R;

public final class FavoriteRemoveListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final View itemView;
    public final FavoriteVersesAdapter adapter;

    public FavoriteRemoveListener(Context context, View view, FavoriteVersesAdapter favoriteVersesAdapter) {
        this.context = context;
        itemView = view;
        adapter = favoriteVersesAdapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String key = ((TextView)itemView.findViewById(R.id.verse_id)).getText().toString();
        String preferencesKey = "favorites";
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesKey, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the listener below already sees the key gone.
        editor.apply();
        adapter.listener.onDataChanged();
        Toast.makeText(context,
                context.getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
    }
}

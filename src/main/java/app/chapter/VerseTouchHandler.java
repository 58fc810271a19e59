/*
 * Forwards every touch on a verse row to the adapter's listener. With it go the verse's id, its
 * number, the adapter position, and a text made of the verse, its translation and chapter and
 * verse labels. The handler consumes every event and triggers the row's click itself on ACTION_UP.
 */
package app.chapter;

import android.view.MotionEvent;
import android.view.View;

import org.gardarel.quran.meaning.R;

public final class VerseTouchHandler implements View.OnTouchListener {
	public final VerseListAdapter adapter;
	public final VerseListAdapter.VerseViewHolder holder;
	public final View itemView;

	public VerseTouchHandler(VerseListAdapter adapter, VerseListAdapter.VerseViewHolder holder, View itemView) {
		this.adapter = adapter;
		this.holder = holder;
		this.itemView = itemView;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// For chapter 1 named X, verse 3, the last line reads "<chapter label> 1 (X) - <verse
		// label> 3", after the verse text and the translation, each followed by a blank line.
		String verseText = adapter.verses.get(holder.getAdapterPosition()).text + "\n\n" +
				adapter.verses.get(holder.getAdapterPosition()).translation + "\n\n" +
				adapter.context.getString(R.string.chapter_label) + " " +
				adapter.verses.get(holder.getAdapterPosition()).surahNumber + " (" +
				adapter.verses.get(holder.getAdapterPosition()).surahName + ") - " +
				adapter.context.getString(R.string.verse_label) + " " +
				adapter.verses.get(holder.getAdapterPosition()).verseNumber;

		adapter.listener.onVerseTouch(event, adapter.verses.get(holder.getAdapterPosition()).verseId,
				verseText, holder.getAdapterPosition(), adapter.verses.get(holder.getAdapterPosition()).verseNumber);

		// Returning true below stops the view's own click handling, so performClick is called here
		// to keep click listeners and accessibility click events working.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			itemView.performClick();
		}

		return true;
	}
}

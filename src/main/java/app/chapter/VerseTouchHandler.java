package app.chapter;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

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
		final VerseListAdapter adapter = this.adapter;
		RecyclerView.b0_2 holder = this.holder;
		View itemView = this.itemView;

		Intrinsics.d(adapter, "this$0");
		Intrinsics.d(holder, "this$1");
		Intrinsics.d(itemView, "$itemView");

		// Shared text: verse, translation, then chapter number and name and verse number, each
		// with its localized label.
		String verseText = adapter.verses.get(holder.e()).text + "\n\n" +
				adapter.verses.get(holder.e()).translation + "\n\n" +
				adapter.context.getString(R.string.chapter_label) + " " +
				adapter.verses.get(holder.e()).chapterNumber + " (" +
				adapter.verses.get(holder.e()).chapterName + ") - " +
				adapter.context.getString(R.string.verse_label) + " " +
				adapter.verses.get(holder.e()).number;

		Intrinsics.c(event, "event");
		// Every touch action is forwarded, not only taps.
		adapter.listener.onVerseTouch(event, adapter.verses.get(holder.e()).index,
				verseText, holder.e(), adapter.verses.get(holder.e()).number);

		// onTouch consumes every event, so the click on release has to be fired here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			itemView.performClick();
		}

		return true;
	}
}

/*
 * Binds a chapter's verses into rows of Arabic text, numbered translation and divider, and gives
 * the fast scroller a label for each position. A verse with verseId 0 is drawn as one centred
 * glyph in its own font, with no translation or divider. Each row gets a VerseTouchHandler that
 * forwards its touches to the VerseTouchListener. verses starts as an empty list and is replaced
 * by assigning the field; this class does not notify the view of the change.
 */
package app.chapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Verse;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.gardarel.quran.meaning.R;

public final class VerseListAdapter extends RecyclerView.Adapter implements com.l4digital.fastscroll.FastScroller.SectionIndexer {
	public final Context context;
	public final VerseTouchListener listener;
	/**
	 * Public and mutable: getItemCount, binding and touch handling all index into whatever list is
	 * held here at that moment.
	 */
	public List<Verse> verses;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		VerseListAdapter.VerseViewHolder verseViewHolder = (VerseListAdapter.VerseViewHolder) holder;
		Verse verse = this.verses.get(position);
		if (verse != null) {
			VerseListAdapter.VerseViewHolder viewHolder = verseViewHolder;
			VerseListAdapter adapter = VerseListAdapter.this;
			TextView textView = viewHolder.verseView;
			// Typeface, size and text are set on every bind because a recycled view keeps what the
			// last bind set.
			if (verse.verseId == 0) {
				textView.setTypeface(Typeface.createFromAsset(adapter.context.getAssets(), "fonts/QCF_BSML.TTF"));
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapter.context.getResources().getDimension(R.dimen.opening_formula_size));
				textView.setText("\u00f3");
			} else {
				// After the text come a space, a marker character, the verse number formatted for
				// the Arabic (Saudi Arabia) locale, and a closing marker.
				String verseStr = verse.text + " \ufd3f" + NumberFormat.getInstance(new Locale("ar", "SA")).format(Integer.valueOf(verse.verseNumber)) + "\ufd3e";
				SpannableString spannable = new SpannableString(verseStr);
				// With text of length 3 the opening marker is at index 4, so the span from 4 to 5
				// colours it. The next span colours the last character, the closing marker, and
				// the number between them keeps the default colour.
				spannable.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(adapter.context, R.color.colorPrimary)), verse.text.length() + 1, verse.text.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(adapter.context, R.color.colorPrimary)), verseStr.length() - 1, verseStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.setTypeface(Typeface.createFromAsset(adapter.context.getAssets(), "fonts/me_quran.ttf"));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapter.context.getResources().getDimension(R.dimen.verse_text_size));
				textView.setText(spannable);
			}

			textView = viewHolder.translationView;
			if (verse.verseId != 0) {
				textView.setText(verse.verseNumber + ". " + verse.translation);
				textView.setVisibility(View.VISIBLE);
			} else {
				// The view is emptied as well as hidden, so a recycled row never shows an old
				// translation.
				textView.setVisibility(View.GONE);
				textView.setText("");
			}

			View divider = viewHolder.divider;
			// Verse 1 and the verseId 0 row hide the divider, so it appears only from verse 2
			// onward.
			if (verse.verseId != 0 && verse.verseNumber != 1) {
				divider.setVisibility(View.VISIBLE);
			} else {
				divider.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public int getItemCount() {
		return this.verses.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(this.context).inflate(R.layout.verse_list_item, parent, false);
		return new VerseListAdapter.VerseViewHolder(view);
	}

	@Override
	public CharSequence getSectionText(int position) {
		// Text for the fast-scroll bubble: the verse label plus the number, such as "<label> 5",
		// or "Basmalah" for the verseId 0 row.
		return this.verses.get(position).verseId != 0 ? this.context.getString(R.string.verse_label) + " " + this.verses.get(position).verseNumber : "Basmalah";
	}

	public VerseListAdapter(Context context, VerseTouchListener listener) {
		this.context = context;
		this.listener = listener;
		this.verses = kotlin.collections.CollectionsKt.emptyList();
	}

	public interface VerseTouchListener {
		/**
		 * verseText is the text put together by VerseTouchHandler; position is the holder's
		 * adapter position.
		 */
		void onVerseTouch(MotionEvent event, int verseId, String verseText, int position, int verseNumber);
	}

	public final class VerseViewHolder extends RecyclerView.ViewHolder {
		public final TextView verseView;
		public final TextView translationView;
		public View divider;

		public VerseViewHolder(View itemView) {
			super(itemView);

			View findViewById = itemView.findViewById(R.id.surah_verse);
			this.verseView = (TextView) findViewById;
			findViewById  = itemView.findViewById(R.id.surah_verse_translation);
			this.translationView = (TextView) findViewById;
			findViewById  = itemView.findViewById(R.id.divider);
			this.divider = findViewById;

			// There is one handler per holder. It reads the holder's current adapter position on
			// each touch, so it still points at the right verse after recycling.
			View.OnTouchListener touchListener = new VerseTouchHandler(VerseListAdapter.this, this, itemView);
			itemView.setOnTouchListener(touchListener);
		}
	}
}

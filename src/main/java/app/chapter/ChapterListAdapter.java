/*
 * Shows a paged list of chapters, one row per Chapter, with its number, name, translation, verse
 * count and revelation place. The device's first locale decides once, at construction, whether
 * French or default names and translations are shown. DIFF_CALLBACK lets a new paged list rebind
 * only the chapters that changed. Each row's clicks go to a ButtonClickListener built from this
 * adapter and the row's holder.
 */
package app.chapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;

import app.model.Chapter;
import app.ui.ButtonClickListener;

import kotlin.jvm.internal.Intrinsics;

import org.gardarel.quran.meaning.R;

public final class ChapterListAdapter extends androidx.paging.PagedListAdapter {
	/**
	 * areContentsTheSame compares whole chapters, while areItemsTheSame compares only ids.
	 */
	public static final DiffUtil.ItemCallback DIFF_CALLBACK = new DiffUtil.ItemCallback() {
		@Override
		public boolean areContentsTheSame(Object oldItem, Object newItem) {
			return Intrinsics.areEqual((Chapter) oldItem, (Chapter) newItem);
		}

		@Override
		public boolean areItemsTheSame(Object oldItem, Object newItem) {
			Chapter oldChapter = (Chapter) oldItem;
			Chapter newChapter = (Chapter) newItem;
			return Intrinsics.areEqual(oldChapter.id, newChapter.id);
		}
	};
	public final Context context;
	public final ChapterClickListener listener;
	/**
	 * The language code of the first configured locale, cut to two letters and fixed for the life
	 * of the adapter, so a locale change needs a new adapter.
	 */
	public final String language;

	public ChapterListAdapter(Context context, ChapterClickListener listener) {
		super(DIFF_CALLBACK);
		this.context = context;
		this.listener = listener;

		String primaryLanguage = androidx.core.os.ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0).getLanguage();
		// take returns at most two characters, so a longer code that starts with "fr" also matches
		// below; a shorter code is kept as it is.
		this.language = kotlin.text.StringsKt.take(primaryLanguage, 2);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ChapterViewHolder chapterViewHolder = (ChapterViewHolder) holder;
		Chapter chapter = (Chapter) getItem(position);
		// getItem returns null for a placeholder that paging has not loaded yet; such a row is not
		// bound here and keeps whatever it showed before.
		if (chapter != null) {
			Chapter currentChapter = chapter;
			ChapterViewHolder viewHolder = chapterViewHolder;
			ChapterListAdapter adapter = ChapterListAdapter.this;
			viewHolder.numberView.setText(String.valueOf(currentChapter.number));
			TextView text = viewHolder.nameView;
			String localizedName;
			// Only "fr" selects the French fields; every other language gets the default name.
			if (Intrinsics.areEqual(adapter.language, "fr")) {
				localizedName = currentChapter.nameFr;
			} else {
				localizedName = currentChapter.name;
			}
			text.setText(localizedName);
			text = viewHolder.versesView;
			Context context = adapter.context;
			Object[] formatArgs = new Object[]{currentChapter.verseCount};
			// The verse count is the only format argument of the chapter_verses string.
			text.setText(context.getString(R.string.chapter_verses, formatArgs));
			text = viewHolder.typeView;
			int resourceId;
			// Only an exact "Meccan" gets the Mecca label; any other value, null included, shows
			// the Madina label.
			if (Intrinsics.areEqual(currentChapter.type, "Meccan")) {
				context = adapter.context;
				resourceId = R.string.chapter_revelation_mecca;
			} else {
				context = adapter.context;
				resourceId = R.string.chapter_revelation_madina;
			}

			text.setText(context.getString(resourceId));

			TextView textOfLanguage = viewHolder.translationView;
			String translation;
			if (Intrinsics.areEqual(adapter.language, "fr")) {
				translation = currentChapter.translationFr;
			} else {
				translation = currentChapter.translation;
			}
			textOfLanguage.setText(translation);

		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(this.context).inflate(R.layout.chapter_list_item, parent, false);
		// The holder's lookups depend on chapter_list_item containing all five view ids.
		return new ChapterViewHolder(view);
	}

	/**
	 * Callback for a tapped chapter, which receives the chapter's number.
	 */
	public interface ChapterClickListener {
		void onChapterClick(int chapterNumber);
	}

	public final class ChapterViewHolder extends RecyclerView.ViewHolder {
		public final TextView numberView;
		public final TextView nameView;
		public final TextView translationView;
		public final TextView versesView;
		public final TextView typeView;

		public static final int defaultFlag = 0;

		public ChapterViewHolder(View itemView) {
			super(itemView);

			View findViewById = itemView.findViewById(R.id.surah_number);
			this.numberView = (TextView) findViewById;
			findViewById = itemView.findViewById(R.id.surah_lang_name);
			this.nameView = (TextView) findViewById;
			findViewById = itemView.findViewById(R.id.surah_lang_name_trans);
			this.translationView = (TextView) findViewById;
			findViewById = itemView.findViewById(R.id.surah_verses);
			this.versesView = (TextView) findViewById;
			findViewById = itemView.findViewById(R.id.surah_type);
			this.typeView = (TextView) findViewById;

			// There is one listener per holder, created when the row view is first inflated and
			// reused on every rebind.
			ButtonClickListener clickListener = new ButtonClickListener(ChapterListAdapter.this, this);
			itemView.setOnClickListener(clickListener);
		}

	}
}

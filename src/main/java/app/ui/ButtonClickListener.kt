/*
 * One click listener whose type picks the action: 0 shares the holder's verse as plain text
 * through a chooser, 1 toggles that verse as a favorite in the holder's preferences, and any other
 * value opens the chapter of the clicked row. The holder and adapter are stored untyped and cast
 * back in each branch.
 */
package app.ui

import android.content.Intent
import android.view.View
import android.widget.Toast
import app.chapter.ChapterListAdapter
import app.model.Chapter
import org.gardarel.quran.meaning.R

class ButtonClickListener private constructor(
    private val type: Int,
    private val holder: Any,
    private val adapter: Any
) : View.OnClickListener {

    /**
     * Verse actions pass type 0 or 1; any other value reaches the chapter branch, whose casts need
     * chapter objects.
     */
    constructor(holder: VerseAdapter.VerseViewHolder, adapter: VerseAdapter, type: Int) :
            this(type, holder, adapter)

    /**
     * Argument order is swapped here, so the holder field gets the adapter and the adapter field
     * gets the view holder, matching the casts in the chapter branch.
     */
    constructor(adapter: ChapterListAdapter, holder: ChapterListAdapter.ChapterViewHolder) :
            this(2, adapter, holder)

    override fun onClick(v: View) {
        when (type) {
            0 -> {
                holder as VerseAdapter.VerseViewHolder
                adapter as VerseAdapter

                val verse = holder.verse
                    // Verse text and translation, each followed by a blank line, then the chapter
                    // label, surah number, surah name in parentheses, a dash, the verse label and
                    // verse number.
                    val shareMsg = verse.text + "\n\n" +
                            verse.translation + "\n\n" +
                            adapter.context.getString(R.string.chapter_label) + " " +
                            verse.surahNumber + " (" + verse.surahName +
                            ") - " +
                            adapter.context.getString(R.string.verse_label) + " " +
                            verse.verseNumber

                    val share = Intent()
                    share.action = Intent.ACTION_SEND
                    share.putExtra(Intent.EXTRA_TEXT, shareMsg)
                    share.type = "text/plain"
                    adapter.context.startActivity(Intent.createChooser(share, null))
            }
            1 -> {
                holder as VerseAdapter.VerseViewHolder
                adapter as VerseAdapter

                val editor = holder.prefs.edit()
                val key = holder.verse.verseId.toString()

                // A stored 0 or missing entry means not yet a favorite; the key is the verse id as
                // text and the value is the id itself.
                val msg: String = if (holder.prefs.getInt(key, 0) == 0) {
                    editor.putInt(key, holder.verse.verseId)
                    adapter.context.getString(R.string.favorite_added)
                } else {
                    editor.remove(key)
                    adapter.context.getString(R.string.favorite_removed)
                }
                // apply writes asynchronously, so the toast does not wait on storage.
                editor.apply()
                Toast.makeText(adapter.context, msg, Toast.LENGTH_SHORT).show()

                //Hide bottom sheet
                holder.bottomSheet.hide()
            }
            else -> {
                holder as ChapterListAdapter
                adapter as ChapterListAdapter.ChapterViewHolder

                    // The row's adapter position indexes the current list, and only the chapter
                    // number reaches the listener.
                    holder.listener.onChapterClick((holder.currentList!![adapter.adapterPosition] as Chapter).number)
                }
        }
    }
}

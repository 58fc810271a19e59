/*
 * Backs a two-level expandable list of favorite verses grouped by chapter. The chapter keys in
 * `chapters` give the group order and also index `verses`, which holds each group's `Verse` rows.
 * Group rows split a key on '|' into a number, a name and a translated name. Verse rows show the
 * text in a bundled font, followed by its number in ar-SA digits between ornate brackets, and the
 * numbered translation below it. Both lateinit collections must be assigned before the list asks
 * for counts or views.
 */
package app.favorites

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.model.Verse
import app.ui.LongClickHandler
import org.gardarel.quran.meaning.R
import java.text.NumberFormat
import java.util.Locale

class FavoriteVersesAdapter(
    @JvmField
    val context: Context,
    @JvmField
    val listener: DataChangeListener
) :
    BaseExpandableListAdapter() {
    /**
     * Group order; each entry must be a key of `verses` and contain at least three '|'-separated
     * parts for `getGroupView`.
     */
    lateinit var chapters: List<String>
    /**
     * Verses per chapter key; a chapter missing here makes `getChildrenCount` and `getGroupView`
     * throw through `!!`.
     */
    lateinit var verses: Map<String, List<Verse>>

    override fun getGroupCount(): Int {
        return chapters.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return verses[chapters[groupPosition]]!!.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return chapters[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Verse? {
        // Unlike `getChildrenCount`, a missing chapter key yields null here rather than throwing.
        return verses[chapters[groupPosition]]?.get(childPosition)
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Child ids repeat across groups (every group has a child 0); `hasStableIds` returns false, so
     * these ids are not declared stable.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val view: View
        val viewHolder: ChapterViewHolder
        // A fresh row stores its holder in the tag, so a recycled row reuses the holder without
        // repeating the `findViewById` lookups.
        if (convertView == null) {
            view =
                LayoutInflater.from(context).inflate(R.layout.favorite_verses_chapter, parent, false)
            viewHolder = ChapterViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ChapterViewHolder
        }
        val chapterKey = chapters[groupPosition]
        // For the key "12|A|B", parts 0, 1 and 2 are "12", "A" and "B"; a key with fewer than
        // three parts throws IndexOutOfBoundsException.
        val chapterData = chapterKey.split('|')
        viewHolder.chapterNumber.text = chapterData[0]
        viewHolder.chapterLangName.text = chapterData[1]
        viewHolder.chapterLangNameTranslation.text = chapterData[2]

        val versesCount = verses[chapterKey]!!.size
        // The count both picks the plural form and fills the string's number argument.
        viewHolder.chapterVersesCount.text =
            context.resources.getQuantityString(R.plurals.chapter_verses, versesCount, versesCount)
        return view
    }

    inner class VerseViewHolder(view: View) {
        val verseText: TextView = view.findViewById(R.id.verse)
        val verseId: TextView = view.findViewById(R.id.verse_id)
        val verseTranslation: TextView = view.findViewById(R.id.verse_translation)

        init {
            // The handler is attached only when a row is inflated and stays with it through
            // recycling; it receives this adapter and the row view.
            view.setOnLongClickListener( LongClickHandler(this@FavoriteVersesAdapter, view ) )
        }
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val view: View
        val viewHolder: VerseViewHolder
        if (convertView == null) {
            view =
                LayoutInflater.from(context).inflate(R.layout.favorite_verses_item, parent, false)
            viewHolder = VerseViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as VerseViewHolder
        }
        val verse = getChild(groupPosition, childPosition)
        // Only a non-null verse updates the row's text fields.
        verse?.let {
            val verseText = verse.text
            val verseNumber =
                NumberFormat.getInstance(Locale("ar", "SA")).format(verse.verseNumber)
            // Layout is text, one space, opening bracket, number, closing bracket.
            val fullVerse = "$verseText ﴿$verseNumber﴾"
            val fullVerseSpannable = SpannableString(fullVerse)
            // Colors only the opening bracket: for text of length 10 the space is index 10 and the
            // bracket index 11, so the span is [11, 12).
            fullVerseSpannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context, R.color.colorPrimary
                    )
                ),
                verseText.length + 1, verseText.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Colors the closing bracket, the last character; the digits between the brackets keep
            // the default color.
            fullVerseSpannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context, R.color.colorPrimary
                    )
                ),
                fullVerse.length - 1, fullVerse.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            viewHolder.verseText.apply {
                typeface = Typeface.createFromAsset(context.assets, "fonts/me_quran.ttf")
                // `getDimension` returns pixels, hence the pixel unit.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.verse_text_size))
                text = fullVerseSpannable
            }

            val verseNumberInSurah = verse.verseNumber
            // Here the number uses `Int` string conversion, e.g. "5. " before the translation,
            // unlike the formatted number above.
            viewHolder.verseTranslation.text = "${verseNumberInSurah}. ${verse.translation}"
            viewHolder.verseId.text = verse.verseId.toString()
        }

        return view
    }

    /**
     * Nested rather than inner: unlike `VerseViewHolder`, it needs no reference to the adapter.
     */
    class ChapterViewHolder(view: View) {
        var chapterNumber: TextView = view.findViewById(R.id.chapter_number)
        var chapterLangName: TextView = view.findViewById(R.id.chapter_lang_name)
        var chapterLangNameTranslation: TextView =
            view.findViewById(R.id.chapter_lang_name_translation)
        var chapterVersesCount: TextView = view.findViewById(R.id.chapter_verses)
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Implemented by `FavoriteVersesFragment`, which reloads the favorites when notified.
     */
    interface DataChangeListener {
        fun onDataChanged()
    }
}

/*
 * Each group is a chapter key string from chapters, and its children are the verses stored under
 * that key in verses. A group row shows the key's three pipe-separated parts and a pluralized
 * verse count. A child row shows the Arabic text with coloured ornaments around its ar-SA
 * formatted verse number, and the translation with every match of query highlighted. Each verse
 * row's holder owns a bottom sheet whose share and favorite buttons, like its long-press handler,
 * receive both the holder and the adapter so they can act on the row's current verse.
 */
package app.ui

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.chapter.ChapterBottomSheet
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.model.Verse
import org.gardarel.quran.meaning.R
import androidx.core.content.ContextCompat
import java.text.NumberFormat
import java.util.Locale

/**
 * Expandable list of favorite verses grouped by chapter. Set verses and chapters before the list
 * binds, and make every chapter string a key in verses.
 */
class VerseAdapter(@JvmField val context: Context) :
    BaseExpandableListAdapter() {

    /**
     * Reading either lateinit property before it is assigned throws
     * UninitializedPropertyAccessException, so getGroupCount fails if the list binds first.
     */
    lateinit var verses: Map<String, List<Verse>>
    lateinit var chapters: List<String>
    /**
     * Read only in getChildView, so a new value shows only on rows bound after it is set; an empty
     * string turns highlighting off.
     */
    @JvmField
    var query = ""

    override fun getGroup(i: Int): Any {
        return chapters[i]
    }

    override fun getGroupCount(): Int {
        return chapters.size
    }

    /**
     * Group ids are positions too, so a reordered chapters list hands the same id to a different
     * chapter.
     */
    override fun getGroupId(i: Int): Long {
        return i.toLong()
    }

    /**
     * Reuses the recycled view and the ChapterViewHolder kept in its tag when one is given;
     * otherwise it inflates favorite_verses_chapter and stores a new holder in the tag.
     */
    override fun getGroupView(i: Int, isExpanded: Boolean, view: View?, viewGroup: ViewGroup?): View {
        var v: View
        val holder: ChapterViewHolder

        if (view == null) {
            v = LayoutInflater.from(context).inflate(R.layout.favorite_verses_chapter, viewGroup, false)
            holder = ChapterViewHolder(v)
            v.tag = holder
        } else {
            v = view
            holder = view.tag as ChapterViewHolder
        }

        val chapter = chapters[i]
        // Chapter keys have the form number|name|translation; fewer than three parts throws here.
        val params = chapter.split('|')
        holder.chapterNumber.text = params[0]
        holder.chapterLangName.text = params[1]
        holder.chapterLangNameTranslation.text = params[2]

        // A chapter missing from verses makes this cast throw instead of showing zero.
        val size = verses[chapter]?.size as Int
        // size is passed twice: once to pick the plural form and once as the format argument that
        // fills in the number.
        holder.chapterVerses.text =
            context.resources.getQuantityString(R.plurals.chapter_verses, size, size)

        return v
    }

    /**
     * Throws for a chapter key missing from verses, the same way getGroupView does.
     */
    override fun getChildrenCount(i: Int): Int {
        return verses[chapters[i]]?.size as Int
    }

    /**
     * Returns null only when the chapter key is absent from verses; an out-of-range childPosition
     * still throws from List.get.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Verse? {
        return verses[chapters[groupPosition]]?.get(childPosition)
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Recycles the view and its VerseViewHolder the way getGroupView does, then rewrites every
     * bound field from the verse so that no earlier row's text or spans remain.
     */
    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var view: View
        val holder: VerseViewHolder

        if (convertView == null) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.favorite_verses_item, parent, false)
            holder = VerseViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as VerseViewHolder
        }

        // Assigning holder.verse on each bind lets the sheet buttons and the long press act on the
        // row now shown, not the one the view was first built for.
        getChild(groupPosition, childPosition)?.let { verse ->
            holder.verse = verse
            // With a 10-character text, the space sits at 10, the opening ornament at 11 and the
            // closing ornament last.
            val verseText = verse.text + " ﴿" +
                    NumberFormat.getInstance(Locale("ar", "SA")).format(verse.verseNumber) +
                    "﴾"

            val spannable = SpannableString(verseText)
            // Colors only the opening ornament.
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)),
                verse.text.length + 1, // add one for space
                verse.text.length + 2, // end of the opening ornament
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Colors only the closing ornament, the final character.
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)),
                verseText.length - 1,
                verseText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            with (holder.verseText) {
                typeface = Typeface.createFromAsset(context.assets, "fonts/me_quran.ttf")
                // COMPLEX_UNIT_PX is used because getDimension already returns the dimen in
                // pixels; a scaled unit would convert it a second time.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.verse_text_size))
                text = spannable
            }

            // The searched string includes the "N. " prefix, so a query can also match the verse
            // number.
            val translationSpannable =
                SpannableString("${verse.verseNumber}. ${verse.translation}")
            // Both sides are lowercased with Locale.ROOT, so the matching works the same way
            // whatever the device locale is.
            val lowerTranslation = translationSpannable.toString().lowercase(Locale.ROOT)
            val lowerQuery = query.lowercase(Locale.ROOT)
            // Start index of every match; it stays empty for an empty query, so no highlight span
            // is added.
            val occurrences = ArrayList<Int>()
            // Nothing to highlight for an empty query
            if (lowerQuery.isNotEmpty()) {
                // Searching again from index + 1 keeps overlapping matches: "aa" in "aaa" hits 0
                // and 1.
                var index = lowerTranslation.indexOf(lowerQuery)
                while (index != -1) {
                    occurrences.add(index)
                    index = lowerTranslation.indexOf(lowerQuery, index + 1)
                }
            }
            // Matching ignores case; each span covers query.length characters from a match start.
            occurrences.forEach { index ->
                translationSpannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)),
                    index,
                    index + query.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            holder.translationText.text = translationSpannable
            // Shows the database verse id, not the verse's number within its chapter.
            holder.verseIdText.text = "${verse.verseId}"
        }

        return view
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Looks up the four TextViews once at inflate time, so rebinding a recycled group view skips
     * findViewById.
     */
    class ChapterViewHolder(v: View) {
        val chapterNumber: TextView = v.findViewById(R.id.chapter_number)
        val chapterLangName: TextView = v.findViewById(R.id.chapter_lang_name)
        val chapterLangNameTranslation: TextView = v.findViewById(R.id.chapter_lang_name_translation)
        val chapterVerses: TextView = v.findViewById(R.id.chapter_verses)
    }

    /**
     * Inner so it can reach the adapter's context; each holder builds its own bottom sheet with
     * the audio row hidden.
     */
    inner class VerseViewHolder(v: View) {
        /**
         * Assigned on each bind; the share and favorite buttons read it.
         */
        lateinit var verse: Verse

        val verseText: TextView = v.findViewById(R.id.verse)
        val verseIdText: TextView = v.findViewById(R.id.verse_id)
        val translationText: TextView = v.findViewById(R.id.verse_translation)

        /**
         * The same "favorites" file whose entries ButtonClickListener adds and removes.
         */
        @JvmField
        val prefs: SharedPreferences = context.getSharedPreferences("favorites", Context.MODE_PRIVATE)
        @JvmField
        var sheetView = View.inflate(context, R.layout.bottom_sheet, null)
        @JvmField
        var bottomSheet: BottomSheetDialog = ChapterBottomSheet(context)

        /**
         * Runs once per holder, not per bind; both button listeners keep this holder and read its
         * verse when clicked.
         */
        init {
            sheetView.findViewById<LinearLayout>(R.id.audio).visibility = View.GONE
            bottomSheet.setContentView(sheetView)
            // Type 0 shares the verse, type 1 toggles it as a favorite.
            sheetView.findViewById<Button>(R.id.share_button)
                .setOnClickListener(ButtonClickListener(this, this@VerseAdapter, 0))
            sheetView.findViewById<Button>(R.id.favorite_button).setOnClickListener(
                ButtonClickListener(
                    this,
                    this@VerseAdapter,
                    1
                )
            )
            // The listener sits on the row's root view, which is reused across binds, so a long
            // press reaches whichever verse was bound last.
            v.setOnLongClickListener(LongClickHandler(this@VerseAdapter, this))
        }
    }
}

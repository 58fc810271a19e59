/*
 * Observes a verse list and, on each delivery, rebuilds the chapter screen from it. onChanged
 * builds the adapter's rows, attaches the fragment's layout manager and adapter to the
 * RecyclerView, scrolls once to a stored bookmark, then fills the action bar and header views from
 * the chapter fields of the last verse. It writes back into the fragment both the row list,
 * verseTranslations, and the count of real verses, chapterVersesNumber, which differ by one
 * whenever a blank row is added.
 */
package app.chapter

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import app.model.Verse
import com.l4digital.fastscroll.FastScrollRecyclerView
import org.gardarel.quran.ChapterActivity
import org.gardarel.quran.meaning.R

/**
 * Fills the list of verses and the chapter header each time a list of verses is delivered.
 */
class VersesLoadedCallback(
    private val fragment: ChapterFragment,
    private val rootView: View,
    private val arabicTypeface: Typeface
) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        // The value must be a non-empty List<Verse>. Both loadedVerses[0] and last() throw on an empty
        // list.
        val loadedVerses = (t as List<Verse>)

        val verseTranslations = arrayListOf<Verse>()
        // Chapters 1 and 9 get no extra row; every other chapter gets one with empty fields at
        // index 0, shifting each verse down one position. For a chapter of 286 verses that gives
        // 287 rows, and for chapter 1 with 7 verses it gives 7.
        if (loadedVerses[0].surahNumber == 1 || loadedVerses[0].surahNumber == 9) {
            verseTranslations.addAll(loadedVerses)
        } else {
            verseTranslations.add(
                Verse(0, "", 0, 0, "", "", "")
            )
            verseTranslations.addAll(loadedVerses)
        }
        fragment.verseListAdapter.verses = verseTranslations
        // The whole list is replaced, so the adapter is told to redraw every row rather than a
        // changed range.
        fragment.verseListAdapter.notifyDataSetChanged()
        val recyclerView = rootView.findViewById<FastScrollRecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = fragment.layoutManager
        recyclerView.adapter = fragment.verseListAdapter
        val chapterActivity = fragment.activity as ChapterActivity
        if (chapterActivity.openedFromBookmark) {
            // The stored value is an adapter position, which counts the blank row where one
            // exists; a missing key falls back to position 1.
            recyclerView.scrollToPosition(fragment.bookmarkPreferences.getInt("bookmark_chapter_position", 1))
            // Clearing the flag keeps later deliveries to this observer from jumping back to the
            // bookmark.
            chapterActivity.openedFromBookmark = false
        }
        // Chapter details come from the last entry, never from the blank row at index 0.
        val verseDetails = loadedVerses.last()
        (fragment.activity as ChapterActivity).supportActionBar?.apply {
            title = "${fragment.getString(R.string.chapter_label)} ${verseDetails.surahName}"
            subtitle = "${verseDetails.surahNumber}. ${verseDetails.surahNameTranslation}"
        }
        rootView.findViewById<TextView>(R.id.surah_name).apply {
            // The typeface is set before the text so that the header's characters are drawn with
            // it.
            typeface = arabicTypeface
            // Chapter number to the characters showing its name in the typeface set above
            val arabicChapterNames = mapOf(
                1 to "]", 2 to "^", 3 to "_", 4 to "`", 5 to "a", 6 to "b", 7 to "c", 8 to "d",
                9 to "e", 10 to "f", 11 to "g", 12 to "h", 13 to "i", 14 to "j", 15 to "k", 16 to "l",
                17 to "m", 18 to "n", 19 to "o", 20 to "p", 21 to "q", 22 to "r", 23 to "s", 24 to "t",
                25 to "u", 26 to "v", 27 to "w", 28 to "x", 29 to "y", 30 to "z", 31 to "{", 32 to "|",
                33 to "}", 34 to "~", 35 to "\ufbaf", 36 to "\u00a1", 37 to "\u00a2", 38 to "\u00a3",
                39 to "\u00a4", 40 to "\u00a5", 41 to "\u00a6", 42 to "\u00a7", 43 to "\u00a8",
                44 to "\u00a9", 45 to "\u00aa", 46 to "\u00ab", 47 to "\u00ac", 48 to "\u00ae",
                49 to "\u00af", 50 to "\u00b0", 51 to "\u00b1", 52 to "\u00b2", 53 to "\u00b3",
                54 to "\u00b4", 55 to "\u00b5", 56 to "\u00b6", 57 to "\u00b8", 58 to "\u00b9",
                59 to "\u00ba", 60 to "\u00bb", 61 to "\u00bc", 62 to "\u00bd", 63 to "\u00be",
                64 to "\u00bf", 65 to "\u00c0", 66 to "\u00c1", 67 to "\u00c2", 68 to "\u00c3",
                69 to "\u00c4", 70 to "\u00c5", 71 to "\u00c6", 72 to "\u00c7", 73 to "\u00c8",
                74 to "\u00c9", 75 to "\u00ca", 76 to "\u00cb", 77 to "\u00cc", 78 to "\u00cd",
                79 to "\u00ce", 80 to "\u00cf", 81 to "\u00d0", 82 to "\u00d1", 83 to "\u00d2",
                84 to "\u00d3", 85 to "\u00d4", 86 to "\u00d5", 87 to "\u00d6", 88 to "\u00d7",
                89 to "\u00d8", 90 to "\u00d9", 91 to "\u00da", 92 to "\u00db", 93 to "\u00dc",
                94 to "\u00dd", 95 to "\u00de", 96 to "\u00df", 97 to "\u00e0", 98 to "\u00e1",
                99 to "\u00e2", 100 to "\u00e3", 101 to "\u00e4", 102 to "\u00e5", 103 to "\u00e6",
                104 to "\u00e7", 105 to "\u00e8", 106 to "\u00e9", 107 to "\u00ea", 108 to "\u00eb",
                109 to "\u00ec", 110 to "\u00ed", 111 to "\u00ee", 112 to "\u00ef", 113 to "\u00f0",
                114 to "\u00f1"
            )
            // The lookup yields null for any chapter number outside 1 to 114.
            text =
                context.getString(R.string.chapter_name, arabicChapterNames[verseDetails.surahNumber])
        }
        rootView.findViewById<TextView>(R.id.surah_lang_name).text =
            "${verseDetails.surahNumber}. ${verseDetails.surahName}"
        rootView.findViewById<TextView>(R.id.surah_lang_name_trans).text =
            verseDetails.surahNameTranslation
        // Counts only the delivered verses, so for a 286-verse chapter this is 286 while
        // verseTranslations holds 287 rows.
        fragment.chapterVersesNumber = loadedVerses.size
        fragment.verseTranslations = verseTranslations
    }
}

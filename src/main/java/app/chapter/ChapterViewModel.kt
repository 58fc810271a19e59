/*
 * Supplies surah and verse data to the UI as LiveData. It holds a paged list of chapters, built
 * once at construction, and two verse lists that are filled on demand. Each verse fetch launches
 * in viewModelScope, runs a SQL query on the IO dispatcher against the DAO's database, and maps
 * each cursor row into a Verse. It then assigns the list back on the main thread. Both verse
 * queries join ayah, ayah_translation and surah, and differ only in their WHERE filter.
 * Overlapping calls each assign their own result, so whichever finishes last is what observers
 * keep.
 */
package app.chapter

import android.app.Application
import org.gardarel.quran.db.VerseRepository
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import app.ui.CursorUtil
import app.model.Chapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.gardarel.quran.db.DiscernmentDatabase
import app.model.Verse

class ChapterViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Wraps the verseDao of the singleton database; the verse queries below reach that DAO's
     * database directly through repository.verseDao.
     */
    private val repository = VerseRepository(
        DiscernmentDatabase.getInstance(
            application
        ).verseDao()
    )

    val versesResult = MutableLiveData<List<Verse>>()
    @JvmField
    val searchResults = MutableLiveData<List<Verse>>()
    /**
     * Assigned exactly once, in init, so it can stay a read-only val.
     */
    val pagedChapters: LiveData<PagedList<Chapter>>

    init {
        // Data source factory for chapters, which LivePagedListBuilder uses to load pages lazily
        // as the list is scrolled.
        val factory = repository.surahs

        // Each page holds 30 chapters.
        pagedChapters = LivePagedListBuilder(factory, 30).build()
    }

    /**
     * The language value does two jobs: 'en' selects the English surah names, and any other value
     * selects the French ones. Translations are matched only on ayah_translation.language =
     * language exactly, so a language with no translation rows yields an empty list.
     */
    fun setVersesSurahsTranslations(surah: Int, language: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val dao = repository.verseDao
                // Verses of one surah joined with their translation in the given language
                val statement = RoomSQLiteQuery.acquire(
                    "SELECT ayah.id AS verseId, ayah.text AS verseText, ayah.number_in_surah AS verseNumberInSurah, surah.number AS surahNumber, CASE WHEN ? = 'en' THEN surah.english_name ELSE surah.french_name END AS surahLanguageName, CASE WHEN ? = 'en' THEN surah.english_name_translation ELSE surah.french_name_translation END AS surahLanguageNameTranslation, ayah_translation.text AS translationText FROM ayah INNER JOIN ayah_translation ON ayah.number = ayah_translation.ayah_number INNER JOIN surah ON surah.number = ayah.surah_number WHERE ayah.surah_number = ? AND ayah_translation.language = ? ORDER BY ayah.number ASC",
                    4
                )
                // Placeholders are bound in the order they appear in the SQL: 1 and 2 feed the two
                // CASE tests, 3 the surah number, and 4 the translation language. For example,
                // surah 2 with "fr" gives French surah names and only rows whose translation
                // language is "fr".
                statement.bindString(1, language)
                statement.bindString(2, language)
                statement.bindLong(3, surah.toLong())
                statement.bindString(4, language)
                dao.__db.assertNotSuspendingTransaction()
                // Runs the query and returns the cursor directly with no cancellation signal; the
                // cursor must be closed in the finally block below.
                val cursor = DBUtil.query(dao.__db, statement, false, null)
                try {
                    // Columns are looked up by their SQL aliases and throw if an alias is missing,
                    // so renaming an alias in the query requires renaming it here too.
                    val verseIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verseId")
                    val verseTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verseText")
                    val verseNumberInSurahIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verseNumberInSurah")
                    val surahNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "surahNumber")
                    val surahLanguageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "surahLanguageName")
                    val surahLanguageNameTranslationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "surahLanguageNameTranslation")
                    val translationTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "translationText")
                    // Pre-sized to the row count so the list does not grow while rows are read.
                    val list = ArrayList<Verse>(cursor.count)
                    while (cursor.moveToNext()) {
                        list.add(
                            Verse(
                                cursor.getInt(verseIdIndex),
                                cursor.getString(verseTextIndex),
                                cursor.getInt(verseNumberInSurahIndex),
                                cursor.getInt(surahNumberIndex),
                                cursor.getString(surahLanguageNameIndex),
                                cursor.getString(surahLanguageNameTranslationIndex),
                                cursor.getString(translationTextIndex)
                            )
                        )
                    }
                    // The last expression of the try block becomes the withContext result; finally
                    // still closes the cursor and releases the statement if mapping throws.
                    list
                } finally {
                    cursor.close()
                    statement.release()
                }
            }
            // Runs on the main thread again after withContext returns, which setting value
            // requires.
            versesResult.value = result
        }
    }

    fun searchVersesSurahsTranslations(search: String, language: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val dao = repository.verseDao
                // Surrounding % makes LIKE match the text anywhere, so "mercy" becomes "%mercy%".
                // Any % or _ typed by the user also acts as a wildcard, and an empty search
                // matches every translation in that language. SQLite LIKE ignores case for ASCII
                // letters by default.
                val pattern = "%$search%"
                // Verses whose translation in the given language contains the search text
                val statement = RoomSQLiteQuery.acquire(
                    "SELECT ayah.id AS verseId, ayah.text AS verseText, ayah.number_in_surah AS verseNumberInSurah, surah.number AS surahNumber, CASE WHEN ? = 'en' THEN surah.english_name ELSE surah.french_name END AS surahLanguageName, CASE WHEN ? = 'en' THEN surah.english_name_translation ELSE surah.french_name_translation END AS surahLanguageNameTranslation, ayah_translation.text AS translationText FROM ayah INNER JOIN ayah_translation ON ayah.number = ayah_translation.ayah_number INNER JOIN surah ON surah.number = ayah.surah_number WHERE ayah_translation.text LIKE ? AND ayah_translation.language = ? ORDER BY ayah.number ASC",
                    4
                )
                statement.bindString(1, language)
                statement.bindString(2, language)
                // Slot 3 receives the LIKE pattern; the other slots are bound as in the surah
                // query.
                statement.bindString(3, pattern)
                statement.bindString(4, language)
                dao.__db.assertNotSuspendingTransaction()
                val cursor = DBUtil.query(dao.__db, statement, false, null)
                try {
                    val verseIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verseId")
                    val verseTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verseText")
                    val verseNumberInSurahIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verseNumberInSurah")
                    val surahNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "surahNumber")
                    val surahLanguageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "surahLanguageName")
                    val surahLanguageNameTranslationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "surahLanguageNameTranslation")
                    val translationTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "translationText")
                    val list = ArrayList<Verse>(cursor.count)
                    while (cursor.moveToNext()) {
                        list.add(
                            Verse(
                                cursor.getInt(verseIdIndex),
                                cursor.getString(verseTextIndex),
                                cursor.getInt(verseNumberInSurahIndex),
                                cursor.getInt(surahNumberIndex),
                                cursor.getString(surahLanguageNameIndex),
                                cursor.getString(surahLanguageNameTranslationIndex),
                                cursor.getString(translationTextIndex)
                            )
                        )
                    }
                    list
                } finally {
                    cursor.close()
                    statement.release()
                }
            }

            // Kept separate from versesResult so a search never replaces the verses of the open
            // surah.
            searchResults.value = result
        }
    }

}

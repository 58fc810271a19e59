/*
 * Loads the favorite verses by number for one translation language and publishes them through
 * `verses`. The SQL is built by hand: the first two placeholders pick the English or French
 * chapter columns, then there is one placeholder per verse number, and the last placeholder
 * filters the translation language. The query runs on the IO dispatcher and the resulting list is
 * set on `verses` from `viewModelScope`. Each call launches its own coroutine, so with overlapping
 * calls the last one to finish sets the value.
 */
package app.favorites

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import app.model.Verse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ui.CursorUtil
import org.gardarel.quran.db.DiscernmentDatabase
import org.gardarel.quran.db.VerseRepository

class FavoriteViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Built over the DAO of the database returned by `DiscernmentDatabase.getInstance`.
     */
    val repository = VerseRepository(
        DiscernmentDatabase.getInstance(application).verseDao()
    )
    var verses: MutableLiveData<List<Verse>> = MutableLiveData()

    fun setVersesSurahsTranslations(
        verses: List<Int>,
        language: String
    ) {
        // `viewModelScope` runs on the main dispatcher, so the LiveData value is set on the main
        // thread once `withContext` returns.
        viewModelScope.launch {
            this@FavoriteViewModel.verses.value = withContext(Dispatchers.IO) {
                val dao = repository.verseDao
                val database = dao.__db
                val builder = StringBuilder()
                // Only 'en' selects the English chapter name; every other language code falls back
                // to the French columns.
                builder.append("SELECT ayah.id AS verseId, ayah.text AS verseText, ayah.number_in_surah AS verseNumberInSurah,         surah.number AS surahNumber,         CASE WHEN ")
                builder.append("?")
                builder.append(" = 'en' THEN surah.english_name ELSE surah.french_name END AS surahLanguageName,         CASE WHEN ")
                builder.append("?")
                builder.append(" = 'en' THEN surah.english_name_translation ELSE surah.french_name_translation END AS surahLanguageNameTranslation,         ayah_translation.text AS translationText         FROM ayah         INNER JOIN ayah_translation ON ayah.number = ayah_translation.ayah_number         INNER JOIN surah ON surah.number = ayah.surah_number         WHERE ayah.number IN(")
                // One placeholder per requested verse number
                val size = verses.size
                // Three requested verses produce "?,?,?" inside the IN list.
                for (i in 0 until size) {
                    builder.append("?")
                    if (i < size - 1) {
                        builder.append(",")
                    }
                }
                val sql = builder.append(")         AND ayah_translation.language = ").append("?")
                    .append("         ORDER BY ayah.number ASC").toString()
                // Slots 1 and 2 are the language for the two CASE expressions, and verse numbers
                // start at 3. With 2 verses: slots 3 and 4 are the numbers and slot 5 is the
                // translation language.
                var argIndex = 3
                val argCount = size + 3
                // The pooled query must be released after use, which the `finally` block does.
                val query = RoomSQLiteQuery.acquire(sql, argCount)
                query.bindString(1, language)
                query.bindString(2, language)
                for (verseNumber in verses) {
                    if (verseNumber == null) {
                        query.bindNull(argIndex)
                    } else {
                        query.bindLong(argIndex, verseNumber.toLong())
                    }
                    argIndex++
                }
                query.bindString(argCount, language)
                database.assertNotSuspendingTransaction()
                // No cancellation signal is passed, so the query runs to completion even if the
                // coroutine is cancelled.
                val cursor = DBUtil.query(database, query, false, null)
                val result = try {
                    // Column positions are resolved once by alias and throw if an alias is missing
                    // from the SELECT.
                    val verseIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verseId")
                    val verseTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verseText")
                    val verseNumberInSurahIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verseNumberInSurah")
                    val surahNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "surahNumber")
                    val surahLanguageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "surahLanguageName")
                    val surahLanguageNameTranslationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "surahLanguageNameTranslation")
                    val translationTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "translationText")
                    val list = ArrayList<Verse>(cursor.count)
                    while (cursor.moveToNext()) {
                        val verseId = cursor.getInt(verseIdIndex)
                        val verseText = cursor.getString(verseTextIndex)
                        val verseNumberInSurah = cursor.getInt(verseNumberInSurahIndex)
                        val surahNumber = cursor.getInt(surahNumberIndex)
                        val surahLanguageName = cursor.getString(surahLanguageNameIndex)
                        val surahLanguageNameTranslation = cursor.getString(surahLanguageNameTranslationIndex)
                        val translationText = cursor.getString(translationTextIndex)
                        // Arguments are positional and must match the parameter order of `Verse`'s
                        // constructor.
                        list.add(
                            Verse(
                                verseId,
                                verseText,
                                verseNumberInSurah,
                                surahNumber,
                                surahLanguageName,
                                surahLanguageNameTranslation,
                                translationText
                            )
                        )
                    }
                    list
                } finally {
                    cursor.close()
                    query.release()
                }
                // Becomes the new value of `verses`, observed by the fragment.
                return@withContext result
            }
        }
    }
}

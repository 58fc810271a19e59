/*
 * getSurahs prepares one SELECT ordered by number. Each DataSource its factory creates runs that
 * query page by page through LimitOffsetDataSource, which adds LIMIT and OFFSET, and convertRows
 * maps each page's cursor rows to Chapter objects. The data source watches table surah, so a
 * change there invalidates it and the pager asks the factory for a fresh one.
 */
package org.gardarel.quran.db

import android.database.Cursor
import androidx.paging.DataSource
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.paging.LimitOffsetDataSource
import app.model.Chapter

/**
 * Reads the database. The view models run their verse queries on __db; the chapters come as a
 * paged list in the order of their number.
 */
class VerseDaoImpl(@JvmField val __db: RoomDatabase) {

    fun getSurahs(): DataSource.Factory<Int, Chapter> {
        // No bind arguments, hence 0; every data source the factory creates shares this one
        // statement.
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM surah ORDER BY number", 0)
        return object : DataSource.Factory<Int, Chapter>() {
            override fun create(): LimitOffsetDataSource<Chapter> =
                object : LimitOffsetDataSource<Chapter>(__db, statement, false, true, "surah") {
                    override fun convertRows(cursor: Cursor): List<Chapter> {
                        // Columns are looked up by name once per page, so the column order of
                        // SELECT * does not matter; a missing column throws
                        // IllegalArgumentException.
                        val id = cursor.getColumnIndexOrThrow("id")
                        val number = cursor.getColumnIndexOrThrow("number")
                        val name = cursor.getColumnIndexOrThrow("english_name")
                        val nameFr = cursor.getColumnIndexOrThrow("french_name")
                        val verseCount = cursor.getColumnIndexOrThrow("number_of_ayahs")
                        val type = cursor.getColumnIndexOrThrow("revelation_type")
                        val translation = cursor.getColumnIndexOrThrow("english_name_translation")
                        val translationFr = cursor.getColumnIndexOrThrow("french_name_translation")
                        // Sized to the page's row count; moveToNext from the cursor's starting
                        // position visits each row once.
                        val list = ArrayList<Chapter>(cursor.count)
                        while (cursor.moveToNext()) {
                            list.add(
                                Chapter(
                                    cursor.getInt(id),
                                    cursor.getInt(number),
                                    cursor.getString(name),
                                    cursor.getString(nameFr),
                                    cursor.getInt(verseCount),
                                    cursor.getString(type),
                                    cursor.getString(translation),
                                    cursor.getString(translationFr)
                                )
                            )
                        }
                        return list
                    }
                }
        }
    }
}

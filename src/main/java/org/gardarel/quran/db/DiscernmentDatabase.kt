/*
 * Gives the app one shared Room database. getInstance builds it lazily from the bundled asset, and
 * verseDao wraps it in a new VerseDaoImpl on every call.
 */
package org.gardarel.quran.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.model.Chapter

/**
 * The Quran database, copied on first open from the prepackaged asset (see make-db.py). Only
 * table surah is an entity; the verse queries are written by hand in the view models.
 */
@Database(entities = [Chapter::class], version = 1, exportSchema = false)
abstract class DiscernmentDatabase : RoomDatabase() {
    fun verseDao() = VerseDaoImpl(this)

    companion object {
        @Volatile private var instance: DiscernmentDatabase? = null

        // The volatile read skips locking once the instance exists. The second null check inside
        // synchronized stops two threads that both saw null from building two databases. The
        // application context is used so the singleton holds no activity.
        @JvmStatic fun getInstance(context: Context): DiscernmentDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, DiscernmentDatabase::class.java, "quran.db")
                .createFromAsset("databases/quran.db").build().also { instance = it }
        }

        // For tests: closes the instance so the next getInstance opens a new one.
        @JvmStatic fun reset() { instance?.close(); instance = null }
    }
}

/*
 * Holds the DAO and builds its chapter factory once, at construction, for callers to share.
 */
package org.gardarel.quran.db

import androidx.paging.DataSource
import app.model.Chapter

/** What both view models build: the DAO, and the chapters as a paged source. */
class VerseRepository(val verseDao: VerseDaoImpl) {
    val surahs: DataSource.Factory<Int, Chapter> = verseDao.getSurahs()
}

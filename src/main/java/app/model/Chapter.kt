package app.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of table surah. The names are the transliterated ones; the translations are in English
 * and French. type is "Meccan" or "Medinan".
 */
@Entity(tableName = "surah")
data class Chapter(
    @field:PrimaryKey @JvmField val id: Int,
    @JvmField val number: Int,
    @field:ColumnInfo(name = "english_name") @JvmField val name: String,
    @field:ColumnInfo(name = "french_name") @JvmField val nameFr: String,
    @field:ColumnInfo(name = "number_of_ayahs") @JvmField val verseCount: Int,
    @field:ColumnInfo(name = "revelation_type") @JvmField val type: String,
    @field:ColumnInfo(name = "english_name_translation") @JvmField val translation: String,
    @field:ColumnInfo(name = "french_name_translation") @JvmField val translationFr: String
)

package app.model

/**
 * One verse with its surah's name and its translation in one language, in the order of the SQL
 * aliases the view models' queries fill it with.
 */
data class Verse(
    @JvmField val verseId: Int,
    @JvmField val text: String,
    @JvmField val verseNumber: Int,
    @JvmField val surahNumber: Int,
    @JvmField val surahName: String,
    @JvmField val surahNameTranslation: String,
    @JvmField val translation: String
)

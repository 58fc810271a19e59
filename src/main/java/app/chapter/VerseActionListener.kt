/*
 * Handles clicks on the chapter screens, choosing what to do from an action code fixed at
 * construction. The public constructors pair a target with a code: a ChapterFragment with a code
 * the caller supplies, or a ChapterListFragment always with BOOKMARK_BUTTON. onClick casts the
 * stored target back to the type its branch needs, so code and target must match. Codes 0 to 3
 * expect a ChapterFragment, and every other code expects a ChapterListFragment.
 */
package app.chapter

import android.content.Intent
import android.view.View
import org.gardarel.quran.ChapterActivity
import org.gardarel.quran.meaning.R

class VerseActionListener private constructor(
    private val action: Int,
    private val target: Any
) : View.OnClickListener {
    constructor(fragment: ChapterFragment, action: Int) : this(action, fragment)

    constructor(fragment: ChapterListFragment) : this(BOOKMARK_BUTTON, fragment)

    companion object {
        // These constants are private, so callers of the ChapterFragment constructor pass the raw
        // numbers 0 to 3.
        private const val SHARE_BUTTON = 0
        private const val FAVORITE_BUTTON = 1
        private const val PLAY_AUDIO_BUTTON = 2
        private const val STORAGE_PERMISSION_BUTTON = 3
        private const val BOOKMARK_BUTTON = 4
    }

    override fun onClick(view: View?) {
        when (action) {
            SHARE_BUTTON -> {
                val fragment = target as ChapterFragment
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT, fragment.selectedVerse)
                intent.type = "text/plain"
                // A chooser with a null title makes the system list the sharing apps every time
                // instead of using a default app.
                fragment.startActivity(Intent.createChooser(intent, null))
            }
            FAVORITE_BUTTON -> {
                val fragment = target as ChapterFragment
                val editor = fragment.favoritePreferences.edit()
                // Adds the selected verse to the favorites, or removes it if already there
                val message = when (fragment.favoritePreferences.getInt("${fragment.selectedVerseId}", 0)) {
                    0 -> {
                        editor.putInt("${fragment.selectedVerseId}", fragment.selectedVerseId)
                        fragment.getString(R.string.favorite_added)
                    }
                    else -> {
                        editor.remove("${fragment.selectedVerseId}")
                        fragment.getString(R.string.favorite_removed)
                    }
                }
                // apply() writes asynchronously, so the toast and sheet hide run without waiting
                // for the disk write.
                editor.apply()
                fragment.showToast(message)
                fragment.bottomSheet.hide()
            }
            PLAY_AUDIO_BUTTON -> {
                val fragment = target as ChapterFragment
                // When audioVerseNumber is not positive, the click does nothing.
                if (fragment.audioVerseNumber > 0) {
                    // Requires the fragment's host to be a ChapterActivity, or this cast throws.
                    val chapterActivity = fragment.activity as ChapterActivity
                    // Restart from the first verse if audio is already playing
                    if (chapterActivity.mediaPlayer?.isPlaying == true) {
                        chapterActivity.mediaPlayer?.stop()
                        // The position is reset before playAudio() so that playback restarts from
                        // selectedVerseNumber and pendingVerseIndex.
                        fragment.audioVerseNumber = fragment.selectedVerseNumber
                        fragment.scrollPosition = fragment.pendingVerseIndex
                    }
                    fragment.playAudio()
                }
            }
            STORAGE_PERMISSION_BUTTON -> {
                val fragment = target as ChapterFragment
                fragment.requestStoragePermission()
            }
            else -> {
                // BOOKMARK_BUTTON and any unknown code both land here, so the target must be a
                // ChapterListFragment.
                val fragment = target as ChapterListFragment
                fragment.startActivity(
                    Intent(fragment.context, ChapterActivity::class.java).putExtra(
                        "bookmark_chapter",
                        true
                    )
                )
            }
        }
    }
}

/*
 * Full-screen chapter reader that pages through 114 chapter fragments with a ViewPager2, opening
 * either at a chapter passed in the intent or at the saved bookmark. Each time the activity
 * pauses, the current page is written back as the bookmark, pending bar-hiding is cancelled and
 * the app bar is restored. A MediaPlayer lives only between onStart and onStop, and the audio menu
 * item toggles it between paused and playing. Fragments can call the public methods to show or
 * hide the system and app bars, keep the screen on, or reset the audio controls.
 */
package org.gardarel.quran

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.chapter.ChapterFragment
import app.ui.ActivityTask
import com.google.android.material.appbar.AppBarLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import kotlin.properties.Delegates
import androidx.fragment.app.FragmentActivity
import org.gardarel.quran.meaning.R

class ChapterActivity : AppCompatActivity() {
    var openedFromBookmark: Boolean = false
    private var audioMenuItem: MenuItem? = null
    var mediaPlayer: MediaPlayer? = null
    private var audioPaused = false
    var settingsChanged = false
    private lateinit var sharedPrefBookmark: SharedPreferences

    /**
     * A main-looper handler, so the posted hideBarsTask runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val hideBarsTask: Runnable = ActivityTask(this)

    var barsVisible = true

    /**
     * Reading this before it is assigned throws, and nothing in this class assigns it.
     */
    var verseId: Int by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These flags let the content lay out behind the status bar while the bars stay visible,
        // so later hiding does not shift the layout.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        setContentView(R.layout.activity_chapter)
        val myToolbar = findViewById<Toolbar>(R.id.page_toolbar)
        setSupportActionBar(myToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        sharedPrefBookmark = getSharedPreferences(getString(R.string.bookmark_preferences), Context.MODE_PRIVATE)

        val pager = findViewById<ViewPager2>(R.id.v_pager)

        // The pager's first child is its internal RecyclerView; turning off prefetch and using a
        // zero view cache keeps off-screen chapter pages from being built ahead or kept around.
        val rv = pager.getChildAt(0) as RecyclerView
        val llm = rv.layoutManager
        if (llm != null) {
            llm.isItemPrefetchEnabled = false
        }
        rv.setItemViewCacheSize(0)


        pager.adapter = ChapterPagerAdapter(this)

        // Only the presence of this extra is checked; the chapter itself comes from preferences.
        if (intent.hasExtra("bookmark_chapter")) {
            openedFromBookmark = true
        }

        // Chapters are 1-based and default to 1; for example NUMBER 3 opens page index 2.
        val chapterId = if (intent.hasExtra("bookmark_chapter")) {
            sharedPrefBookmark.getInt("bookmark_chapter", 1)
        } else {
            intent.getIntExtra("NUMBER", 1)
        }
        // Show demanded chapter
        pager.setCurrentItem(chapterId - 1, false)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, returnIntent: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, returnIntent)
        // 5484 is the request code used when launching settings below; the flag is only set on
        // RESULT_OK and is never cleared here.
        if(requestCode==5484 && resultCode==Activity.RESULT_OK)
        {
            settingsChanged = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate action bar menu
        menuInflater.inflate(R.menu.chapter_menu, menu)
        if (menu != null) {
            // Kept so the audio toggle and resetAudioControls can change its icon and visibility;
            // it stays null until the menu is created.
            audioMenuItem = menu.findItem(R.id.action_audio)
        }
        return true
    }

    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.left_in, R.anim.right_out)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = true
        when (item.itemId) {
            R.id.action_settings -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivityForResult(intent, 5484)
            }
            R.id.action_audio -> {
                // Does nothing when no player exists, which is the case outside onStart to onStop;
                // the icon always shows the next action, so it shows play after pausing.
                mediaPlayer?.let {
                    if (!audioPaused) {
                        it.pause()
                        audioPaused = true
                        audioMenuItem?.setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_play))
                    } else {
                        it.start()
                        audioPaused = false
                        audioMenuItem?.setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_pause))
                    }
                }
            }
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.left_in, R.anim.right_out)
            }
            else -> result = super.onOptionsItemSelected(item)
        }
        return result
    }

    override fun onPause() {
        super.onPause()
        // Cancels the pending hide and puts the bars back in their visible state, so the bars are
        // showing when the activity returns.
        findViewById<AppBarLayout>(R.id.app_bar).clearAnimation()
        handler.removeCallbacks(hideBarsTask)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        findViewById<AppBarLayout>(R.id.app_bar).translationY = 0F
        // Saves the page index plus one, mirroring the minus one in onCreate; for example, page 2
        // is saved as chapter 3.
        sharedPrefBookmark.edit().putInt("bookmark_chapter",
                findViewById<ViewPager2>(R.id.v_pager).currentItem + 1).apply()
    }

    override fun onResume() {
        super.onResume()

        // Each resume schedules one hide after 3000 ms; onPause removes it, so callbacks do not
        // pile up.
        handler.postDelayed(hideBarsTask, 3000)
    }

    override fun onStart() {
        super.onStart()
        // A fresh player each time the activity starts; onStop releases it and drops the
        // reference, so stale instances are never reused.
        mediaPlayer = MediaPlayer()
    }

    override fun onStop() {
        super.onStop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    fun showBars() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        barsVisible = true
        findViewById<AppBarLayout>(R.id.app_bar).animate().translationY(0.0F).setInterpolator(DecelerateInterpolator()).start()
    }

    fun hideBars() {
        // The immersive flag is added only on KitKat and newer, where it exists.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) View.SYSTEM_UI_FLAG_IMMERSIVE else 0)
        barsVisible = false
        // Slides the app bar up by the toolbar's bottom edge, so the whole toolbar goes off
        // screen.
        findViewById<AppBarLayout>(R.id.app_bar).animate().translationY(
                -findViewById<Toolbar>(R.id.page_toolbar).bottom.toFloat())
                .setInterpolator(AccelerateInterpolator()).start()
    }

    fun setKeepScreenOn(value: Boolean) {
        if (value) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun resetAudioControls(show: Boolean) {
        // Returns the controls to the playing state with a pause icon; show decides whether the
        // item is visible at all.
        audioPaused = false
        audioMenuItem?.setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_pause))
        audioMenuItem?.isVisible = show
    }

    inner class ChapterPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
        /**
         * The fixed page count; page positions 0 to 113 map to chapters 1 to 114.
         */
        override fun getItemCount(): Int = 114

        override fun createFragment(position: Int): Fragment {
            val fragment = ChapterFragment()
            val bundle = Bundle()
            // The fragment gets the zero-based page position, so chapter 1 is passed as 0.
            bundle.putInt("org.lightquest.quran.ui.chapter.CHAPTER_NUMBER", position)
            fragment.arguments = bundle
            return fragment
        }
    }
}

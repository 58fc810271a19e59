/*
 * Supplies a ViewPager2 with exactly two pages, building a new fragment each time
 * FragmentStateAdapter asks for a position.
 */
package app.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.chapter.ChapterListFragment
import app.favorites.FavoriteVersesFragment

/**
 * The main screen's two tabs: the chapter list, then the favourite verses.
 */
class MainPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = 2

    /**
     * Every position other than 0 gives the favourites page.
     */
    override fun createFragment(position: Int): Fragment =
        if (position == 0) ChapterListFragment() else FavoriteVersesFragment()
}

/*
 * Home screen that sets up the toolbar and a tabbed ViewPager2 backed by MainPagerAdapter, with
 * TabLayoutMediator keeping the tabs and pages in sync. While being created, it also switches the
 * process default locale to English. The options menu connects its search view to
 * SearchResultsActivity and opens the about, settings and contribution screens.
 */
package org.gardarel.quran

import android.app.SearchManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import app.main.MainPagerAdapter
import app.ui.ResultsUpdateListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale
import org.gardarel.quran.meaning.R

class MainActivity : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val viewPager = findViewById<ViewPager2>(R.id.view_pager)
        viewPager.adapter = MainPagerAdapter(this)

        // ResultsUpdateListener is passed as the mediator's tab configuration strategy, which is
        // called for each tab once attach runs.
        val tabLayout: TabLayout = findViewById<TabLayout>(R.id.tabs)

        // Attach the tabs to the pager
        val mediator = TabLayoutMediator(tabLayout, viewPager, ResultsUpdateListener(this))

        // Keeps the tabs in sync with page changes
        // This keeps the tab selection following swipes between pages.

        // Switches pages when a tab is selected
        // The contains check prevents registering the same listener twice.

        // Rebuilds the tabs when the adapter's data changes
        // Observing the adapter lets the tabs be rebuilt when its data changes.
        mediator.attach()


        // Copying the current configuration means only the locale changes; Locale.setDefault
        // affects the whole process, not just this activity.
        val deviceLanguage = Locale("en")
        val config = Configuration(resources.configuration)
        Locale.setDefault(deviceLanguage)
        config.setLocale(deviceLanguage)
        // Above N (API 24) the application context builds the configured context; otherwise the
        // activity itself does.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            applicationContext.createConfigurationContext(config)
        } else {
            createConfigurationContext(config)
        }
    }

    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as (SearchManager)

        val menuItem = menu?.findItem(R.id.action_search)
        val searchView = menuItem?.actionView as SearchView
        // The searchable info is looked up for SearchResultsActivity, so queries submitted from
        // this view are sent to that activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(ComponentName(this,
                SearchResultsActivity::class.java)))

        return true
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var intent: Intent?
        when (item.itemId) {
            R.id.action_about -> {
                intent = Intent(this, AboutActivity::class.java)
                startActivity(intent)
            }
            R.id.action_settings -> {
                intent = Intent(this, SettingsActivity::class.java)
                // Settings are opened for a result with request code 5480, while the other screens
                // are started without one.
                startActivityForResult(intent, 5480)
            }
            R.id.action_contribution -> {
                intent = Intent(this, ContributionActivity::class.java)
                startActivity(intent)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Reports the three known items as handled; any other item goes to the superclass.
        return true
    }

    companion object {
        @JvmField
        val initialTab: Int = 0
    }
}

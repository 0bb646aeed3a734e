/*
 * Hosts four pages in a ViewPager that stays in step with a bottom navigation bar. Tapping a
 * navigation item sets the pager page, and selecting a page checks the menu item at the same
 * index, so the menu order must match the SCHEDULE, SPEAKERS, VENUE and TWITTER indices. An intent
 * delivered to a running instance, such as the one from FavoritesActivity, picks the page from its
 * NAVIGATION_POSITION extra. The overflow menu opens the about and favorites screens.
 */
package com.solratro.droidcon.view.activity

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.solratro.droidcon.R
import com.solratro.droidcon.utils.DefaultSharedPreferences
import com.solratro.droidcon.view.fragment.ScheduleFragment
import com.solratro.droidcon.view.fragment.SpeakersFragment
import com.solratro.droidcon.view.fragment.TwitterFragment
import com.solratro.droidcon.view.fragment.VenueFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    private lateinit var adapter: FragmentPagerAdapter

    private lateinit var optionsMenu: Menu

    // Tracks the checked bottom-navigation item. It starts at SCHEDULE, index 0, which is also the
    // pager's first page.
    private lateinit var selectedMenuItem: MenuItem

    private val navigationListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem) = when (item.itemId) {
            R.id.navigation_location -> true.also { pager.currentItem = VENUE }
            R.id.navigation_schedule -> true.also { pager.currentItem = SCHEDULE }
            R.id.navigation_speakers -> true.also { pager.currentItem = SPEAKERS }
            R.id.navigation_tweets -> true.also { pager.currentItem = TWITTER }
            else -> false
        }
    }
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // Runs on every scroll callback, so the options menu is invalidated again and again
            // while a page is dragged.
            invalidateOptionsMenu()
        }

        override fun onPageSelected(position: Int) {
            // Unchecks the previous item before checking the one whose menu index equals the new
            // page position.
            selectedMenuItem.isChecked = false

            val item = navigation.menu.getItem(position)
            item.isChecked = true
            selectedMenuItem = item
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(mainToolbar)
        navigation.setOnNavigationItemSelectedListener(navigationListener)
        selectedMenuItem = navigation.menu.getItem(SCHEDULE)

        adapter = PagerAdapter(supportFragmentManager)
        pager.adapter = adapter

        pager.addOnPageChangeListener(pageChangeListener)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.overflow, menu)
        optionsMenu = menu as Menu
        return super.onCreateOptionsMenu(menu)
    }

    // Whichever branch runs, the value returned is that of super.onOptionsItemSelected(item).
    override fun onOptionsItemSelected(item: MenuItem?) = when (item?.itemId) {
        R.id.aboutButton -> true.also { startActivity(Intent(this@MainActivity, AboutActivity::class.java)) }
        R.id.favoritesButton -> true.also { startActivity(Intent(this@MainActivity, FavoritesActivity::class.java)) }
        else -> false
    }.run { super.onOptionsItemSelected(item) }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the wrapper over the same default SharedPreferences that FavoritesActivity reads
        // favorite states from.
        DefaultSharedPreferences(PreferenceManager.getDefaultSharedPreferences(this)).clear()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A missing extra or a null intent falls back to 0, the SCHEDULE page.
        val navigationPosition = intent?.getIntExtra(FavoritesActivity.NAVIGATION_POSITION, 0) ?: 0
        // Reuses the navigation listener with the menu item at that index, so the index must be a
        // valid menu position.
        navigationListener.onNavigationItemSelected(navigation.menu.getItem(navigationPosition))
    }

    class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Any position other than 0, 1 or 2 yields the Twitter page, and getCount limits positions
         * to 0 through 3.
         */
        override fun getItem(position: Int) = when (position) {
            SCHEDULE -> ScheduleFragment()
            SPEAKERS -> SpeakersFragment()
            VENUE -> VenueFragment()
            else -> TwitterFragment()
        }

        override fun getCount() = 4
    }

    companion object {
        const val SCHEDULE = 0
        const val SPEAKERS = 1
        const val VENUE = 2
        const val TWITTER = 3
    }
}

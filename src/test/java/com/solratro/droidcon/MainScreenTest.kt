/*
 * Robolectric tests of the main screen: bottom navigation and the pager, the schedule's day tabs,
 * the level filter dialog, the venue page and the about screen. Before each test, the fixture
 * database is installed and session 1 is marked as a favourite; MainActivity is then set up and
 * the looper idled. Helpers reach ScheduleFragment and its per-day TabFragment children through
 * the fragment managers, and they read row titles after forcing a layout.
 */
package com.solratro.droidcon

import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.solratro.droidcon.view.activity.AboutActivity
import com.solratro.droidcon.view.activity.FavoritesActivity
import com.solratro.droidcon.view.activity.MainActivity
import com.solratro.droidcon.view.activity.SpeakerDetailsActivity
import com.solratro.droidcon.view.activity.TalkDetailsActivity
import com.solratro.droidcon.view.fragment.ScheduleFragment
import com.solratro.droidcon.view.fragment.TabFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * Kept so that a test can deliver a new intent to the same activity instance.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    @Before
    fun start() {
        useDatabase()
        // commit() writes synchronously, so the flag is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("1", true).commit()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        idleUntil()
    }

    /**
     * Clicks a view by id, then lets the pager and the fragments settle.
     */
    private fun tap(itemId: Int) {
        main.findViewById<View>(itemId).performClick()
        idleUntil()
    }

    private fun pager() = main.findViewById<ViewPager>(R.id.pager)

    private fun checkedItem() = main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId

    private fun schedule() = main.supportFragmentManager.fragments.filterIsInstance<ScheduleFragment>().single()

    /**
     * A day tab is matched by the "day" string in its arguments; single() fails if no tab or more
     * than one tab matches.
     */
    private fun dayTab(day: String) = schedule().childFragmentManager.fragments
            .filterIsInstance<TabFragment>().single { it.arguments!!.getString("day") == day }

    /**
     * Uses the Friday tab by default; the titles come back in row order.
     */
    private fun titles(day: String = TabFragment.FRIDAY) =
            rows(dayTab(day).requireView().findViewById(R.id.recyclerView))
                    .map { it.findViewById<TextView>(R.id.talkTitleTextView).text.toString() }

    @Test
    fun bottomBarMovesPagerAndSwipesCheckItsItem() {
        tap(R.id.navigation_speakers)
        assertEquals(MainActivity.SPEAKERS, pager().currentItem)
        tap(R.id.navigation_location)
        assertEquals(MainActivity.VENUE, pager().currentItem)
        tap(R.id.navigation_tweets)
        assertEquals(MainActivity.TWITTER, pager().currentItem)
        tap(R.id.navigation_schedule)
        assertEquals(MainActivity.SCHEDULE, pager().currentItem)

        // Setting the pager page directly must check the matching bottom item, so the two stay in
        // sync in both directions.
        pager().currentItem = MainActivity.VENUE
        assertEquals(R.id.navigation_location, checkedItem())

        // newIntent reaches the existing activity, and its NAVIGATION_POSITION extra moves both
        // the pager and the bottom bar.
        controller.newIntent(Intent(main, MainActivity::class.java)
                .putExtra(FavoritesActivity.NAVIGATION_POSITION, MainActivity.SPEAKERS))
        idleUntil()
        assertEquals(MainActivity.SPEAKERS, pager().currentItem)
        assertEquals(R.id.navigation_speakers, checkedItem())
    }

    @Test
    fun eachDayListsItsSessionsByStartTimeWithLevelsSpeakersAndFavourites() {
        // The Friday tab lists sessions 2, 1 and 3, sorted by start time (09:00, 10:00, 12:00)
        // rather than by ID. Session 4 is the only session on the second day.
        assertEquals(listOf("Basics", "Coroutines", "Lunch"), titles())
        assertEquals(listOf("Testing"), titles(TabFragment.SATURDAY))

        val friday = rows(dayTab(TabFragment.FRIDAY).requireView().findViewById(R.id.recyclerView))
        // Destructuring relies on exactly three rows being laid out, as the titles check above
        // shows.
        val (basics, coroutines, lunch) = friday
        assertEquals("Beginner", basics.findViewById<TextView>(R.id.talkLevel).text.toString())
        assertEquals(View.GONE, lunch.findViewById<TextView>(R.id.talkLevel).visibility)
        assertEquals(2, coroutines.findViewById<LinearLayout>(R.id.sessionSpeakerImages).childCount)
        // Session 1 was marked as a favourite in start(). Rows that are not favourites keep the
        // heart INVISIBLE, so it still takes up space.
        assertEquals(View.VISIBLE, coroutines.findViewById<ImageView>(R.id.favoritedSession).visibility)
        assertEquals(View.INVISIBLE, basics.findViewById<ImageView>(R.id.favoritedSession).visibility)

        // Lunch has no speakers and no details, so clicking it starts nothing.
        lunch.findViewById<View>(R.id.scheduleListItem).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        coroutines.findViewById<View>(R.id.scheduleListItem).performClick()
        val details = shadowOf(main).nextStartedActivity
        assertEquals(TalkDetailsActivity::class.java.name, details.component!!.className)
        // The details intent carries the session ID under the "sessionID" key.
        assertEquals("1", details.getStringExtra("sessionID"))

        // Pictures are inserted first, so Ana (described) comes after Dan (not described)
        val pictures = coroutines.findViewById<LinearLayout>(R.id.sessionSpeakerImages)
        // The first picture is speaker 8, whose empty description makes a click start nothing.
        pictures.getChildAt(0).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        pictures.getChildAt(1).performClick()
        assertEquals("7", shadowOf(main).nextStartedActivity.getStringExtra(SpeakerDetailsActivity.SPEAKER_ID))
    }

    @Test
    fun sessionsWithoutDateGoToSaturdayAndEmptyDatesToNeitherDay() {
        // Session 1 has no date key and lands on the second day. Session 2 has an empty date and
        // appears on neither tab.
        useDatabase("""{"sessions": {
            "1": {"ID": 1, "post_title": "Undated", "session_level": "", "session_speakers": "", "startTime": "09:00"},
            "2": {"ID": 2, "post_title": "Blank", "session_level": "", "session_speakers": "", "date": "", "startTime": "10:00"}
        }, "speakers": {}}""")
        // A new activity is built because the running one has already loaded the old data.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil()
        assertEquals(emptyList<String>(), titles())
        assertEquals(listOf("Undated"), titles(TabFragment.SATURDAY))
    }

    @Test
    fun filterDialogHidesAndRestoresLevelsAndKeepsSessionsWithoutLevel() {
        shadowOf(main).clickMenuItem(R.id.filterButton)
        idleUntil()
        // The filter menu item opens a DialogFragment in the schedule's child fragment manager,
        // under FILTER_DIALOG_TAG.
        val dialog = (schedule().childFragmentManager.findFragmentByTag(ScheduleFragment.FILTER_DIALOG_TAG) as DialogFragment).dialog!!
        val levels = dialog.findViewById<LinearLayout>(R.id.linearLayout)
        // Each level row is a CheckedTextView; row() finds it by its exact text and fails unless
        // exactly one row matches.
        val row = { level: String ->
            (0 until levels.childCount).map { levels.getChildAt(it) as CheckedTextView }.single { it.text == level }
        }
        assertEquals(2, levels.childCount)

        // Each click toggles a level. Hiding Intermediate drops Coroutines, hiding Beginner then
        // drops Basics, and restoring Intermediate brings Coroutines back. Lunch has no level and
        // stays throughout.
        row("Intermediate").performClick()
        assertEquals(listOf("Basics", "Lunch"), titles())
        row("Beginner").performClick()
        assertEquals(listOf("Lunch"), titles())
        row("Intermediate").performClick()
        assertEquals(listOf("Coroutines", "Lunch"), titles())
    }

    @Test
    fun venueShowsTheMapAndOpensMapsApp() {
        tap(R.id.navigation_location)
        val map = main.findViewById<ImageView>(R.id.googleMapView)
        // The map image loads in the background, so the test waits for a drawable before checking
        // visibility.
        idleUntil { map.drawable != null }
        assertEquals(View.VISIBLE, map.visibility)

        map.performClick()
        val geo = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, geo.action)
        // The map click opens a geo URI aimed at the Google Maps package. The floating button uses
        // the google.navigation scheme instead.
        assertEquals("geo", geo.data!!.scheme)
        assertEquals("com.google.android.apps.maps", geo.`package`)
        main.findViewById<FloatingActionButton>(R.id.floatingActionButton).performClick()
        assertEquals("google.navigation", shadowOf(main).nextStartedActivity.data!!.scheme)
    }

    @Test
    fun aboutOpensAndItsLogosOpenTheirPages() {
        shadowOf(main).clickMenuItem(R.id.aboutButton)
        val intent = shadowOf(main).nextStartedActivity
        // Robolectric records the intent from the menu but does not start it, so the test feeds it
        // to a new AboutActivity.
        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        idleUntil()

        val pages = listOf(R.id.corebuildLogo, R.id.droidconLogo).map {
            about.findViewById<View>(it).performClick()
            shadowOf(about).nextStartedActivity
        }
        assertEquals(listOf(Intent.ACTION_VIEW, Intent.ACTION_VIEW), pages.map { it.action })
        // The two logos open web pages in this order: one over https, then one over http.
        assertEquals(listOf("https", "http"), pages.map { it.data!!.scheme })

        clickUp(about, R.id.aboutToolbar)
        // Tapping up finishes the about screen.
        assertEquals(true, about.isFinishing)
    }
}

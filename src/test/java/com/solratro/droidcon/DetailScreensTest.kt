/*
 * Robolectric tests of the talk details, speaker details, speakers grid and favourites screens,
 * run against the JSON fixture from TestSupport. Before each test the app is pointed at
 * TEST_DATABASE. The helpers build an activity from its newInstance intent, take it to resumed and
 * then idle the main looper, so that background loading has finished before any assertion. The
 * tests then read views by id, click them, and inspect the next started activity through the
 * Robolectric shadow.
 */
package com.solratro.droidcon

import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.solratro.droidcon.view.activity.FavoritesActivity
import com.solratro.droidcon.view.activity.MainActivity
import com.solratro.droidcon.view.activity.SpeakerDetailsActivity
import com.solratro.droidcon.view.activity.TalkDetailsActivity
import com.solratro.droidcon.view.fragment.SpeakersFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetailScreensTest {

    /**
     * Application context that the newInstance factories need to build their intents.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so each one starts from the four-session fixture even if an earlier
     * test swapped in other data.
     */
    @Before
    fun data() = useDatabase()

    /**
     * setup() drives the activity through create, start and resume and makes it visible.
     * idleUntil() then pumps the looper so the session data is shown.
     */
    private fun talk(id: String) =
            Robolectric.buildActivity(TalkDetailsActivity::class.java, TalkDetailsActivity.newInstance(app, id)).setup().get()
                    .also { idleUntil() }

    private fun favorites() = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get().also { idleUntil() }

    private fun speaker(id: String) =
            Robolectric.buildActivity(SpeakerDetailsActivity::class.java, SpeakerDetailsActivity.newInstance(app, id)).setup().get()
                    .also { idleUntil() }

    @Test
    fun talkDetailsShowTheTalkAndOpenDescribedSpeakers() {
        val details = talk("1")
        val text = { id: Int -> details.findViewById<TextView>(id).text.toString() }
        assertEquals("Coroutines", text(R.id.talkTitleTextView))
        assertEquals("Ana Pop, Dan Rusu", text(R.id.talkSpeakerNameTextView))
        assertEquals("Intermediate", text(R.id.detailLevelTextView))
        // The two sentences of the description come out split by a line break, following the rule
        // checked in RulesTest.
        assertEquals("First.\nSecond.", text(R.id.detailDescriptionTextView))
        assertEquals("Friday 04.10.2019 at 10:00", text(R.id.timeDetailsTextView))
        // Session 4 is on the second day, so only the weekday prefix of its line is checked.
        assertTrue(talk("4").findViewById<TextView>(R.id.timeDetailsTextView).text.startsWith("Saturday 05.10.2019"))

        val pictures = details.findViewById<GridLayout>(R.id.imageGridLayout)
        // There is one picture per listed speaker. Here the first is speaker 7, who has a
        // description. The second is speaker 8, whose empty description makes a click start
        // nothing.
        assertEquals(2, pictures.childCount)
        pictures.getChildAt(1).performClick()
        assertNull(shadowOf(details).nextStartedActivity)
        pictures.getChildAt(0).performClick()
        assertEquals("7", shadowOf(details).nextStartedActivity.getStringExtra(SpeakerDetailsActivity.SPEAKER_ID))

        // Tapping up finishes the activity instead of starting another one.
        clickUp(details, R.id.toolbar)
        assertTrue(details.isFinishing)
    }

    @Test
    fun sessionsWithoutLevelOrDescriptionHideThoseLabels() {
        // Session 3 has an empty level and an empty description, so both headings are GONE rather
        // than just INVISIBLE.
        val lunch = talk("3")
        assertEquals(View.GONE, lunch.findViewById<View>(R.id.levelTextView).visibility)
        assertEquals(View.GONE, lunch.findViewById<View>(R.id.aboutTextView).visibility)
    }

    @Test
    fun favouriteButtonFlipsTheIconAndTheFavouritesScreenFollows() {
        // Session 2 starts unfavourited because no preference is stored when the test begins.
        val details = talk("2")
        val button = details.findViewById<FloatingActionButton>(R.id.favoriteButton)
        // createdFromResId shows which drawable resource the button was last given.
        assertEquals(R.drawable.ic_favorite_border, shadowOf(button.drawable).createdFromResId)

        button.performClick()
        assertEquals(R.drawable.ic_favorite_white, shadowOf(button.drawable).createdFromResId)
        // The favourite flag is stored in the default shared preferences, keyed by the session ID.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("2", false))
        // A newly built favourites screen reads the stored flags, so session 2 is the only row.
        val list = favorites()
        val titles = rows(list.findViewById(R.id.recyclerView)).map { it.findViewById<TextView>(R.id.talkTitleTextView).text }
        assertEquals(listOf("Basics"), titles)
        assertEquals(View.GONE, list.findViewById<View>(R.id.noFavoritesImage).visibility)

        // A second click reverses both the icon and the stored flag. The read below defaults to
        // true, so getting false proves the key now holds false.
        button.performClick()
        assertEquals(R.drawable.ic_favorite_border, shadowOf(button.drawable).createdFromResId)
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("2", true))
    }

    @Test
    fun emptyFavouritesReturnToTheSchedule() {
        val list = favorites()
        // With no favourites, the empty-state picture replaces the list, which is GONE.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.noFavoritesImage).visibility)
        assertEquals(View.GONE, list.findViewById<RecyclerView>(R.id.recyclerView).visibility)

        // Clicking the empty state starts MainActivity on the schedule tab and finishes this
        // screen.
        list.findViewById<View>(R.id.noFavoritesContainer).performClick()
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(MainActivity.SCHEDULE, intent.getIntExtra(FavoritesActivity.NAVIGATION_POSITION, -1))
        // The flags must equal REORDER_TO_FRONT exactly, not merely include it.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.flags)
        // Waits until the activity reports that it is finishing; if that never happens, idleUntil
        // fails the test at its deadline.
        idleUntil { list.isFinishing }
    }

    @Test
    fun speakersGridListsDescribedSpeakersAndOpensDetails() {
        // The main screen is set up without idling. The tab click and the idleUntil() that follows
        // then load the speakers page.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.navigation_speakers).performClick()
        idleUntil()
        // single() also asserts that exactly one SpeakersFragment is attached.
        val speakers = main.supportFragmentManager.fragments.filterIsInstance<SpeakersFragment>().single()
        val cells = rows(speakers.requireView().findViewById(R.id.recyclerView))
        // Only speaker 7 appears in the grid; speaker 8, whose description is empty, is left out.
        assertEquals(listOf("Ana Pop"), cells.map { it.findViewById<TextView>(R.id.speakerName).text })

        cells[0].performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SpeakerDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals("7", intent.getStringExtra(SpeakerDetailsActivity.SPEAKER_ID))
    }

    @Test
    fun speakerDetailsShowTheSpeakerAndOpenOnlyGivenLinks() {
        val ana = speaker("7")
        assertEquals("Ana Pop", ana.findViewById<CollapsingToolbarLayout>(R.id.mainCollapsing).title)
        assertEquals("Lead", ana.findViewById<TextView>(R.id.speakerPosition).text.toString())
        assertEquals("Ana writes apps.", ana.findViewById<TextView>(R.id.authorText).text.toString())
        // Speaker 7 has a Twitter link and an empty LinkedIn field, so only the Twitter icon
        // shows, and it opens the link with ACTION_VIEW.
        assertEquals(View.GONE, ana.findViewById<View>(R.id.speakerLinkedin).visibility)
        ana.findViewById<View>(R.id.speakerTwitter).performClick()
        val twitter = shadowOf(ana).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, twitter.action)
        assertEquals("https://twitter.com/ana", twitter.dataString)

        val dan = speaker("8")
        // Speaker 8 has an empty Twitter field and an empty position, so both the Twitter icon and
        // the work icon are hidden.
        assertEquals(View.GONE, dan.findViewById<View>(R.id.speakerTwitter).visibility)
        assertEquals(View.GONE, dan.findViewById<View>(R.id.workIcon).visibility)
        dan.findViewById<View>(R.id.speakerLinkedin).performClick()
        assertEquals("https://www.linkedin.com/in/dan", shadowOf(dan).nextStartedActivity.dataString)

        clickUp(dan, R.id.mainToolbar)
        assertTrue(dan.isFinishing)

        // Swaps the database in the middle of the test. Speaker 9 has no link fields at all, and
        // both icons must hide just as they do for empty strings.
        useDatabase("""{"speakers": {"9": {"ID": 9, "post_title": "Eve", "speaker_description": "Eve tests."}}}""")
        val eve = speaker("9")
        assertEquals(View.GONE, eve.findViewById<View>(R.id.speakerTwitter).visibility)
        assertEquals(View.GONE, eve.findViewById<View>(R.id.speakerLinkedin).visibility)
    }

    @Test
    fun detailScreensLeftBeforeTheDatabaseAnswersDoNotCrash() {
        // Each activity is driven all the way to destroyed before the looper runs, so its data
        // arrives after destruction. The test passes if the idleUntil() that follows raises
        // nothing.
        Robolectric.buildActivity(TalkDetailsActivity::class.java, TalkDetailsActivity.newInstance(app, "1"))
                .create().start().resume().pause().stop().destroy()
        Robolectric.buildActivity(SpeakerDetailsActivity::class.java, SpeakerDetailsActivity.newInstance(app, "7"))
                .create().start().resume().pause().stop().destroy()
        idleUntil()
    }
}

/*
 * Rules checked without building screens: the order of sessions, TalksFilter parceling, level
 * colours, clearing of preferences, and line breaks in descriptions.
 */
package com.solratro.droidcon

import android.os.Parcel
import android.preference.PreferenceManager
import androidx.core.content.ContextCompat
import com.solratro.droidcon.model.Session
import com.solratro.droidcon.model.TalksFilter
import com.solratro.droidcon.utils.DefaultSharedPreferences
import com.solratro.droidcon.utils.LevelColorUtils
import com.solratro.droidcon.view.fragment.TalkDetailsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun sessionsSortByStartTimeAndOnesWithoutTimeComeFirst() {
        // Session ordering puts a null start time before any time and orders the rest by time; for
        // example, 10:00, null, 09:30 and 12:00 sort to null, 09:30, 10:00, 12:00.
        val session = { time: String? -> Session().apply { startTime = time } }
        val sessions = arrayListOf(session("10:00"), session(null), session("09:30"), session("12:00"))
        sessions.sort()
        assertEquals(listOf(null, "09:30", "10:00", "12:00"), sessions.map { it.startTime })
        // Comparing the null case in either order must give exactly negated results.
        assertEquals(-session("09:00").compareTo(session(null)), session(null).compareTo(session("09:00")))
    }

    @Test
    fun talksFilterKeepsLevelAndCheckedStateThroughAParcel() {
        // Both values of isChecked must survive the round trip together with the level.
        for (checked in listOf(true, false)) {
            val parcel = Parcel.obtain()
            TalksFilter("Advanced", checked).writeToParcel(parcel, 0)
            // Rewinds the parcel so that createFromParcel reads from the start.
            parcel.setDataPosition(0)
            val copy = TalksFilter.createFromParcel(parcel)
            assertEquals("Advanced", copy.talkLevel)
            assertEquals(checked, copy.isChecked)
            parcel.recycle()
        }
    }

    @Test
    fun eachLevelHasItsColourAndAnyOtherIsWhite() {
        // Matching is exact and case sensitive: lower-case "advanced" and the empty string both
        // fall back to white.
        val levels = mapOf("Beginner" to R.color.ligtGreen, "Beginner-Intermediate" to R.color.yellow,
                "Intermediate" to R.color.orange, "Intermediate-Advanced" to R.color.dark_orange,
                "Advanced" to R.color.red, "advanced" to R.color.whiteColor, "" to R.color.whiteColor)
        levels.forEach { (level, colour) ->
            assertEquals(level, ContextCompat.getColor(app, colour), LevelColorUtils.getColorBySessionLevel(app, level))
        }
    }

    @Test
    fun clearDropsTheFilterButKeepsFavourites() {
        val stored = PreferenceManager.getDefaultSharedPreferences(app)
        val preferences = DefaultSharedPreferences(stored)
        // Favourites and the filter live in the same preferences file; clear() must remove only
        // the talksFilter key and leave the favourite flags.
        preferences.setFavoriteState("5", true)
        stored.edit().putString("talksFilter", "Advanced").commit()

        preferences.clear()
        assertTrue(preferences.getFavoriteState("5"))
        assertFalse(preferences.getFavoriteState("6"))
        assertFalse(stored.contains("talksFilter"))
    }

    @Test
    fun descriptionBreaksOnlyAfterSentences() {
        val fragment = TalkDetailsFragment()
        // The period inside "2.0" is followed by a digit, not a space, so the only break added is
        // the one after "Intro.".
        assertEquals("Intro.\nMore on 2.0.", fragment.adjustSessionDescription("Intro. More on 2.0."))
    }
}

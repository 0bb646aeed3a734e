/*
 * Checks the launcher activity that the package manager reports. It must wait one second, start
 * MainActivity and finish. MainActivity then opens on the schedule page with its bottom item
 * checked.
 */
package com.solratro.droidcon

import android.app.Activity
import android.os.Looper
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.solratro.droidcon.view.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherOpensScheduleAfterOneSecondAndFinishes() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launch intent gives only a class name, so the class is loaded by reflection and cast
        // to suit buildActivity.
        @Suppress("UNCHECKED_CAST")
        val launcherClass = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcherClass, launch).setup().get()

        // Idling 900 ms and then another 100 ms pins the delay: nothing may start before the full
        // second, and MainActivity must start once it has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // The intent that the splash started is the one passed to the main activity, so any extras
        // it carries are part of the check.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(MainActivity.SCHEDULE, main.findViewById<ViewPager>(R.id.pager).currentItem)
        assertEquals(R.id.navigation_schedule, main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
    }
}

/*
 * Shared Robolectric helpers: a JSON fixture and a way to install it, a looper pump with a
 * deadline, forced layout of a RecyclerView, and a click on a toolbar's up arrow.
 */
package com.solratro.droidcon

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Two Friday talks and a Friday lunch, one Saturday talk; Ana has a description, Dan none. */
const val TEST_DATABASE = """{
  "sessions": {
    "1": {"ID": 1, "post_name": "coroutines", "post_title": "Coroutines", "session_level": "Intermediate",
          "session_speakers": "Ana Pop, Dan Rusu", "session_description": "First. Second.",
          "date": "04.10.2019", "startTime": "10:00", "endTime": "10:45"},
    "2": {"ID": 2, "post_name": "basics", "post_title": "Basics", "session_level": "Beginner",
          "session_speakers": "Dan Rusu", "session_description": "", "date": "04.10.2019",
          "startTime": "09:00", "endTime": "09:45"},
    "3": {"ID": 3, "post_name": "lunch", "post_title": "Lunch", "session_level": "", "session_speakers": "",
          "session_description": "", "date": "04.10.2019", "startTime": "12:00", "endTime": "13:00"},
    "4": {"ID": 4, "post_name": "testing", "post_title": "Testing", "session_level": "Advanced",
          "session_speakers": "Ana Pop", "session_description": "Tests.", "date": "05.10.2019",
          "startTime": "09:30", "endTime": "10:15"}
  },
  "speakers": {
    "7": {"ID": 7, "post_title": "Ana Pop", "speaker_position": "Lead", "speaker_description": "Ana writes apps.",
          "speaker_twitter": "https://twitter.com/ana", "speaker_linkedin": "", "speaker_image": ""},
    "8": {"ID": 8, "post_title": "Dan Rusu", "speaker_position": "", "speaker_description": "",
          "speaker_twitter": "", "speaker_linkedin": "https://www.linkedin.com/in/dan", "speaker_image": ""}
  }
}"""

/** Points the database stand-in at a file holding [json]. */
fun useDatabase(json: String = TEST_DATABASE) {
    // Each call creates a new temp file, so a later call never rewrites data that an earlier
    // activity may still read. The files are deleted when the JVM exits.
    val file = File.createTempFile("database", ".json")
    file.deleteOnExit()
    file.writeText(json)
    // The path is published as a system property, which any code in the same JVM can read without
    // a Context.
    System.setProperty("firebase.database.file", file.path)
}

/** Runs the main looper, giving background work (Glide, Retrofit) time, until [done] holds. */
fun idleUntil(done: () -> Boolean = { true }) {
    // The ten-second deadline is measured in wall-clock time, because background threads run in
    // real time, not in looper time.
    val deadline = System.currentTimeMillis() + 10_000
    do {
        // Each round advances the main looper by 100 ms of virtual time and then checks done. With
        // the default condition, one round is enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return
        // Sleeping 20 ms gives background threads real time to post their results before the next
        // round.
        Thread.sleep(20)
    } while (System.currentTimeMillis() < deadline)
    // Reaching the deadline fails the test with an AssertionError.
    throw AssertionError("condition not met in time")
}

/** The list's rows, after a layout pass large enough to hold them all. */
fun rows(recyclerView: RecyclerView): List<View> {
    // Measures exactly 1080 by 10000 px so every row of these short lists is laid out in one pass,
    // for example the three Friday rows. Rows beyond that height would be missing from the result.
    recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(10_000, View.MeasureSpec.EXACTLY))
    recyclerView.layout(0, 0, 1080, 10_000)
    return (0 until recyclerView.childCount).map { recyclerView.getChildAt(it) }
}

/** Taps the toolbar's up arrow. */
fun clickUp(activity: Activity, toolbarId: Int) {
    val toolbar = activity.findViewById<Toolbar>(toolbarId)
    (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
    // Idles after the click so that the resulting finish or navigation is processed.
    idleUntil()
}

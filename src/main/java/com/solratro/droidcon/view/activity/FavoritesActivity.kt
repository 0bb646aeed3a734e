/*
 * Shows the sessions marked as favorite. Each onResume rebuilds the list adapter and attaches a
 * listener to the whole Firebase database root. Each snapshot refills the session and speaker
 * lists, keeps only the sessions that UserPreferences reports as favorite, and hands both lists to
 * TalkListAdapter. onPause detaches that listener, so updates arrive only while the screen is
 * resumed. After every snapshot the empty-state views trade places with the list, and tapping them
 * returns to MainActivity's schedule page.
 */
package com.solratro.droidcon.view.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solratro.droidcon.App
import com.solratro.droidcon.R
import com.solratro.droidcon.model.Session
import com.solratro.droidcon.model.Speaker
import com.solratro.droidcon.utils.DatabaseKeys
import com.solratro.droidcon.utils.DefaultSharedPreferences
import com.solratro.droidcon.utils.UserPreferences
import com.solratro.droidcon.utils.showHomeBackButton
import com.solratro.droidcon.view.adapter.TalkListAdapter
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.activity_favorites.*
import timber.log.Timber

class FavoritesActivity : BaseActivity() {

    private lateinit var talkListAdapter: TalkListAdapter
    private lateinit var preferences: UserPreferences

    /**
     * Reused across snapshots and cleared before each refill, so entries never pile up as
     * duplicates.
     */
    private var sessionsList = ArrayList<Session>()
    private var speakerList = ArrayList<Speaker>()
    private var valueEventListener: ValueEventListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites)

        setSupportActionBar(favoriteToolbar)

        showHomeBackButton()
        setupPreferences()

        // sessionsList is always empty at this point, so the empty state shows until the first
        // snapshot arrives.
        if (sessionsList.isEmpty()) showNoFavorites() else hideNoFavorites()
    }

    override fun onResume() {
        super.onResume()
        setupAdapter()
        setupClickListeners()
        // Drops the results of the previous resume; the listener attached below refills them.
        sessionsList.clear()
        speakerList.clear()
        getDataFromDatabase()
    }

    /**
     * Pairs with the listener added in onResume, so only one listener is attached while resumed.
     */
    override fun onPause() {
        super.onPause()
        valueEventListener?.let { App.firebaseDatabase.reference.removeEventListener(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    private fun navigateToDetailActivity(sessionID: String) {
        startActivity(TalkDetailsActivity.newInstance(this, sessionID))
    }

    private fun onListItemClicked(sessionId: String) {
        navigateToDetailActivity(sessionId)
    }

    private fun setupPreferences() {
        preferences = DefaultSharedPreferences(PreferenceManager.getDefaultSharedPreferences(this))
    }

    private fun setupAdapter() {
        talkListAdapter = TalkListAdapter(this)
        // Starts with empty lists, so the recycler shows nothing until onDataChange assigns data.
        talkListAdapter.assignData(ArrayList(), ArrayList())
        talkListAdapter.onClick = { sessionId -> onListItemClicked(sessionId) }
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = talkListAdapter
    }

    private fun setupClickListeners() {
        noFavoritesContainer.setOnClickListener { navigateToMainActivity() }
    }

    private fun navigateToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // With REORDER_TO_FRONT, a MainActivity already in the task is brought forward and gets
        // this intent in onNewIntent, which reads NAVIGATION_POSITION to select the schedule page.
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

        intent.putExtra(NAVIGATION_POSITION, MainActivity.SCHEDULE)
        startActivity(intent)

        // The finish is posted NAVIGATION_DELAY (150 ms) later through a Handler on the current
        // thread's looper, rather than running at once.
        Handler().postDelayed({ finish() }, NAVIGATION_DELAY)
    }

    private fun getDataFromDatabase() {
        val mReference = App.firebaseDatabase.reference
        // Asks the client to keep the root location synced in its local cache even when no
        // listener is attached.
        mReference.keepSynced(true)

        // addValueEventListener returns the listener passed in, and onPause later removes that
        // same object.
        valueEventListener = mReference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                sessionsList.clear()
                speakerList.clear()

                //get data from session section
                val sessionDataSnapshot = dataSnapshot.child(DatabaseKeys.sessionsKey)
                for (sessionSnapshot in sessionDataSnapshot.children) {
                    // Favorite state is looked up by the session's ID as a string, and sessions
                    // not marked favorite are skipped.
                    if (preferences.getFavoriteState(sessionSnapshot.getValue(Session::class.java)?.ID.toString())) {
                        sessionsList.add(sessionSnapshot.getValue(Session::class.java)!!)
                    }
                }
                //get data from speaker section
                val speakerDataSnapshot = dataSnapshot.child(DatabaseKeys.speakersKey)
                for (speakerSnapshot in speakerDataSnapshot.children) {
                    // Every speaker is kept, not only those tied to favorite sessions.
                    speakerList.add(speakerSnapshot.getValue(Speaker::class.java)!!)
                }

                talkListAdapter.assignData(sessionsList, speakerList)

                // Checked again on each snapshot: an empty favorite list hides the recycler and
                // shows the empty-state views.
                if (sessionsList.isEmpty()) showNoFavorites() else hideNoFavorites()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // On cancellation only a log line is written, and the lists and views keep their
                // last contents.
                Timber.d("Event listener canceled")
            }
        })
    }

    private fun showNoFavorites() {
        recyclerView.visibility = View.GONE
        noFavoritesImage.visibility = View.VISIBLE
        noFavoritesDescription.visibility = View.VISIBLE
        noFavoritesClickHere.visibility = View.VISIBLE
    }


    private fun hideNoFavorites() {
        recyclerView.visibility = View.VISIBLE
        noFavoritesImage.visibility = View.GONE
        noFavoritesDescription.visibility = View.GONE
        noFavoritesClickHere.visibility = View.GONE
    }

    companion object {
        /**
         * Extra key that MainActivity.onNewIntent reads to choose a bottom-navigation page.
         */
        const val NAVIGATION_POSITION = "navigationPositionKey"
        private const val NAVIGATION_DELAY = 150L
    }
}

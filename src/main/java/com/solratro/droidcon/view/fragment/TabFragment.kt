/*
 * Shows one conference day's talks in a list, fed live from the Firebase Realtime Database root.
 * The day arrives as a fragment argument. onStart attaches a value listener that rebuilds the
 * session and speaker lists from each snapshot, passes them to TalkListAdapter, hides the progress
 * bar and derives the level filters. onStop removes that listener, so it is attached only while
 * the fragment is started. The filter menu opens FilterDialogFragment with those levels, and the
 * chosen levels come back through filterTalks, which narrows the shown sessions without changing
 * sessionsList.
 */
package com.solratro.droidcon.view.fragment

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solratro.droidcon.App
import com.solratro.droidcon.R
import com.solratro.droidcon.model.Session
import com.solratro.droidcon.model.Speaker
import com.solratro.droidcon.model.TalksFilter
import com.solratro.droidcon.utils.DatabaseKeys
import com.solratro.droidcon.utils.DefaultSharedPreferences
import com.solratro.droidcon.utils.UserPreferences
import com.solratro.droidcon.view.activity.TalkDetailsActivity
import com.solratro.droidcon.view.adapter.TalkListAdapter
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import timber.log.Timber

/**
 * Implements FilterTalksCallback so the filter dialog, which targets this fragment, can hand back
 * the chosen levels.
 */
class TabFragment : Fragment(), FilterTalksCallback {
    private val databaseReference = App.firebaseDatabase.reference
    private lateinit var valueEventListener: ValueEventListener
    private lateinit var talkListAdapter: TalkListAdapter
    private lateinit var dialogFragment: FilterDialogFragment
    private var speakerList: ArrayList<Speaker> = arrayListOf()
    private var filterList: ArrayList<TalksFilter> = arrayListOf()
    private lateinit var currentDay: String
    private lateinit var preferences: UserPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to Friday when no day argument is given. Any value other than FRIDAY or
        // SATURDAY makes createAndValidateSessionsList add nothing.
        currentDay = arguments?.getString(DAY_TAG) ?: FRIDAY
        setHasOptionsMenu(true)
    }

    private var sessionsList: ArrayList<Session> = arrayListOf()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_schedule_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs before onStart, so talkListAdapter is initialised before the database listener
        // calls assignData on it.
        preferencesSetup()
        setupAdapter(view)
    }

    override fun onStart() {
        super.onStart()
        setLoading(true)
        getDataFromDB()
    }

    override fun onStop() {
        super.onStop()
        // The listener is lateinit, so this relies on onStart having assigned it first.
        detachDatabaseListener()
    }

    private fun setupAdapter(view: View) {
        talkListAdapter = TalkListAdapter(context!!)
        // Starts with empty lists so the RecyclerView has data to bind before the first snapshot
        // arrives.
        talkListAdapter.assignData(arrayListOf(), arrayListOf())
        talkListAdapter.onClick = { sessionID ->
            onListItemClicked(sessionID)
        }
        val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager
        view.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = talkListAdapter
    }

    private fun getDataFromDB() {
        // keepSynced on the root reference keeps the whole database cached locally and up to date,
        // even while no listener is attached.
        databaseReference.keepSynced(true)
        sessionsList.clear()
        speakerList.clear()
        setLoading(true)
        valueEventListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The listener fires with a full snapshot on every change, so clearing here keeps
                // entries from doubling on each update.
                speakerList.clear()
                sessionsList.clear()
                dataSnapshot.child(DatabaseKeys.sessionsKey).children.forEach {
                    createAndValidateSessionsList(it)
                }

                dataSnapshot.child(DatabaseKeys.speakersKey).children.forEach {
                    // A speaker child that deserialises to null throws here.
                    speakerList.add(it.getValue(Speaker::class.java)!!)
                }
                talkListAdapter.assignData(sessionsList, speakerList)
                setLoading(false)
                // Filters are rebuilt after every snapshot, so the dialog offers only the levels
                // present in this day's sessions.
                setupFilterDialog()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Timber.d("Event listener canceled")
            }
        }
        databaseReference.addValueEventListener(valueEventListener)
    }

    // Sessions dated on the Friday belong to Friday, all other dated sessions to Saturday.
    fun createAndValidateSessionsList(sessionSnapshot: DataSnapshot) {
        // A missing date child yields null, whose toString is "null". Such sessions pass this
        // check and, having no Friday date, are counted under Saturday.
        if (sessionSnapshot.child(DATE_LABEL).value.toString().isNotEmpty()) {
            if (currentDay == FRIDAY) {
                // indexOf is a substring search, so any date string that contains the Friday date
                // counts as Friday.
                if (sessionSnapshot.child(DATE_LABEL).value.toString().indexOf(FRIDAY_DAY_OF_DATE) != -1) {
                    sessionsList.add(sessionSnapshot.getValue(Session::class.java)!!)
                }
            } else if (currentDay == SATURDAY) {
                if (sessionSnapshot.child(DATE_LABEL).value.toString().indexOf(FRIDAY_DAY_OF_DATE) == -1) {
                    sessionsList.add(sessionSnapshot.getValue(Session::class.java)!!)
                }
            }
        }
    }
    private fun navigateToDetailActivity(sessionID: String) {
        startActivity(TalkDetailsActivity.newInstance(context, sessionID))
    }

    private fun onListItemClicked(sessionId: String) {
        navigateToDetailActivity(sessionId)
    }

    private fun setLoading(state: Boolean) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout. requireView throws if no
        // view exists.
        if (state) requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        else requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
    }

    private fun preferencesSetup() {
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        preferences = DefaultSharedPreferences(defaultSharedPreferences)
    }

    private fun setupFilterDialog() {
        filterList.clear()
        val filterlistToDistinct: ArrayList<String> = arrayListOf()
        sessionsList.forEach {
            // The cast throws if a session has a null level.
            filterlistToDistinct.add(it.session_level as String)
        }
        filterlistToDistinct.distinct().forEach {
            // Levels are deduplicated, empty ones get no filter, and every filter starts checked.
            // For example, levels Beginner, Advanced, Beginner and empty give two filters.
            if (it.isNotEmpty()) filterList.add(TalksFilter(it, true))
        }
    }

    private fun detachDatabaseListener() {
        databaseReference.removeEventListener(valueEventListener)
    }

    override fun filterTalks(talkFilterList: List<TalksFilter>) {
        // filteredSessionList lives in the companion object and is shared by every TabFragment
        // instance, so each call starts by emptying it.
        filteredSessionList.clear()
        talkFilterList.forEach { filter ->
            Timber.d("${filter.talkLevel} ->  ${filter.isChecked} ")
            sessionsList.forEach { session ->
                if (session.session_level!!.isEmpty()) filteredSessionList.add(session)
                if (filter.isChecked)
                    if (session.session_level!! == filter.talkLevel) filteredSessionList.add(session)
            }
        }
        // When nothing matches, the adapter keeps showing its previous list instead of an empty
        // one.
        if (filteredSessionList.isNotEmpty()) talkListAdapter.assignData(ArrayList(filteredSessionList.distinct()), speakerList)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.filterButton) {
            // A new dialog is built each time from the current filterList. setTargetFragment
            // registers this fragment as the dialog's target.
            dialogFragment = FilterDialogFragment.newInstance(filterList)
            dialogFragment.setTargetFragment(this, ScheduleFragment.REQUEST_CODE)
            // fragmentManager is null while the fragment is detached, and then no dialog is shown.
            fragmentManager?.let {
                dialogFragment.show(it, ScheduleFragment.FILTER_DIALOG_TAG)
            }
        }
        // The super result is returned even when the filter item was handled.
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val DAY_TAG = "day"
        private const val DATE_LABEL = "date"
        const val FRIDAY_DAY_OF_DATE = "04.10.2019"
        const val FRIDAY = "friday"
        const val SATURDAY = "saturday"

        private val filteredSessionList: MutableList<Session> = arrayListOf()

        @JvmStatic
        fun newInstance(dayOfTheWeek: String): TabFragment {
            // The day travels in the arguments Bundle, so it is restored with the fragment after
            // recreation and read back in onCreate.
            return TabFragment().apply {
                arguments = Bundle().apply {
                    putString(DAY_TAG, dayOfTheWeek)
                }
            }
        }
    }
}

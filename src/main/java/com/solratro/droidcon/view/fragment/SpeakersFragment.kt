/*
 * Shows all speakers in a grid and opens a details screen when one is tapped. onViewCreated shows
 * the progress bar and attaches an adapter that starts with an empty list. The grid has 2 columns,
 * or 3 in landscape. onStart attaches a listener on the database root that rebuilds speakerList on
 * every change and passes it to the adapter. onStop removes that listener, so updates arrive only
 * while the fragment is started.
 */
package com.solratro.droidcon.view.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solratro.droidcon.App
import com.solratro.droidcon.R
import com.solratro.droidcon.model.Speaker
import com.solratro.droidcon.utils.DatabaseKeys
import com.solratro.droidcon.view.activity.SpeakerDetailsActivity
import com.solratro.droidcon.view.adapter.SpeakerListAdapter
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import timber.log.Timber

class SpeakersFragment : Fragment() {

    /**
     * One list, reused: it is cleared on each start and on each change, then passed to the
     * adapter.
     */
    private var speakerList = ArrayList<Speaker>()
    /**
     * Taken when the fragment is constructed, so App.firebaseDatabase must be ready by then.
     */
    private val databaseReference = App.firebaseDatabase.reference
    /**
     * Created in onStart and removed in onStop, so onStop depends on onStart having run first.
     */
    private lateinit var eventListener: ValueEventListener
    private lateinit var speakerListAdapter: SpeakerListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_speakers, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The progress bar stays visible until the first data change arrives.
        setLoading(true)

        speakerListAdapter = SpeakerListAdapter(requireContext())
        // The adapter gets an empty list so the grid can lay out before any data is read.
        speakerListAdapter.assignData(ArrayList())
        speakerListAdapter.onClick = { onListItemClicked(it) }
        var gridLayoutManager: GridLayoutManager =
            GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false)

        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            gridLayoutManager =
                GridLayoutManager(requireContext(), 3, GridLayoutManager.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = speakerListAdapter
    }

    override fun onStart() {
        super.onStart()
        databaseReference.keepSynced(true)
        speakerList.clear()
        // A new listener is made on each start, and onStop removes exactly the one that was added.
        eventListener = object : ValueEventListener {

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Clearing first keeps repeated change events from duplicating entries.
                speakerList.clear()
                // Speakers without a description are left out of the list
                dataSnapshot.child(DatabaseKeys.speakersKey).children.forEach {
                    // Reads the raw description child as text, and an empty string drops the
                    // speaker.
                    if (it.child(SPEAKER_DESCRIPTION).value.toString().isNotEmpty())
                        speakerList.add(it.getValue(Speaker::class.java)!!)
                }
                setLoading(false)
                speakerListAdapter.assignData(speakerList)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Timber.d("Event listener canceled")
            }
        }

        databaseReference.addValueEventListener(eventListener)
    }

    /**
     * INVISIBLE hides the bar but keeps its space in the layout.
     */
    private fun setLoading(state: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
            if (state) View.VISIBLE else View.INVISIBLE
    }

    private fun navigateToDetailActivity(speakerID: String) {
        startActivity(
            SpeakerDetailsActivity.newInstance(
                context,
                speakerID
            )
        )
    }

    private fun onListItemClicked(speakerId: String) {
        navigateToDetailActivity(speakerId)
    }

    override fun onStop() {
        super.onStop()
        // Detaching here stops callbacks from touching the view or adapter while the fragment is
        // stopped.
        detachEventListener()
    }

    private fun detachEventListener() {
        databaseReference.removeEventListener(eventListener)
    }

    companion object {

        /**
         * Must match the description field's key in the database, since it is read by name above.
         */
        private const val SPEAKER_DESCRIPTION = "speaker_description"
    }
}

/*
 * Shows one conference session: the session ID comes from the fragment arguments, then a single
 * read of the database root supplies both the session and its speakers, and the views are filled
 * from that snapshot. A progress bar covers the content until the read returns. The favourite
 * button keeps its on/off state in its view tag, loaded from and saved to user preferences under
 * the session ID; getFavDrawable reads that tag, so the tag has to be set before an icon is
 * chosen. Speaker avatars are loaded with Glide into circular views added to a grid, and tapping
 * one opens speaker details only when that speaker has a description.
 */
package com.solratro.droidcon.view.fragment

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.solratro.droidcon.App
import com.solratro.droidcon.R
import com.solratro.droidcon.model.Session
import com.solratro.droidcon.model.Speaker
import com.solratro.droidcon.utils.DatabaseKeys
import com.solratro.droidcon.utils.DefaultSharedPreferences
import com.solratro.droidcon.utils.showHomeBackButton
import com.solratro.droidcon.utils.UserPreferences
import com.solratro.droidcon.view.activity.BaseActivity
import com.solratro.droidcon.view.activity.SpeakerDetailsActivity
import com.github.abdularis.civ.CircleImageView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class TalkDetailsFragment : Fragment() {

    /**
     * Root reference, so one single-value read returns both the sessions and the speakers children
     * in the same snapshot.
     */
    private val databaseReference = App.firebaseDatabase.reference
    /**
     * Set in onCreateView; an empty string when the argument is missing.
     */
    private lateinit var sessionID: String
    private lateinit var preferences: UserPreferences
    /**
     * Null until the read returns, or if no session exists under sessionID; toggleButton saves
     * nothing while it is null.
     */
    private var session: Session? = null

    companion object {
        private const val SESSION_ID_KEY = "sessionID"
        /**
         * Child key whose value is compared with the names listed in session_speakers to find a
         * session's speaker records.
         */
        private const val SPEAKER_NAME = "post_title"

        /**
         * The ID goes into the arguments bundle rather than a field, so it is still there when the
         * framework re-creates the fragment.
         */
        fun newInstance(sessionID: String): Fragment {
            val fragment = TalkDetailsFragment()
            val bundle = Bundle()
            bundle.putString(SESSION_ID_KEY, sessionID)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_talk_details, container, false)
        (activity as BaseActivity).let { activity ->
            val toolbar: Toolbar = view.findViewById(R.id.toolbar)
            activity.setSupportActionBar(toolbar)
            activity.showHomeBackButton()
            sessionID = arguments?.getString(SESSION_ID_KEY) ?: ""
        }
        return view
    }

    private fun setupFragment() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        preferences = DefaultSharedPreferences(sharedPreferences)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before getSessionFromDatabase, because the read callback uses preferences for
        // the favourite state.
        setupFragment()
        // Called here and not in onCreateView, because showLoading needs view, which is only set
        // once onCreateView has returned.
        getSessionFromDatabase()

        view.findViewById<FloatingActionButton>(R.id.favoriteButton).setOnClickListener {
            toggleButton()
        }
    }

    /**
     * Flips the Boolean tag, then redraws with getFavDrawable, which reads the new tag, then
     * stores it by session ID; for example, tag false becomes true and the filled icon is shown.
     */
    private fun toggleButton() {
        val button = view!!.findViewById<FloatingActionButton>(R.id.favoriteButton)
        val isFavorite = !(button.tag as Boolean)
        button.tag = isFavorite
        button.setImageDrawable(context?.let { ContextCompat.getDrawable(it, getFavDrawable()) })
        session?.let { preferences.setFavoriteState(it.ID.toString(), isFavorite) }
    }

    private fun getSessionFromDatabase() {
        showLoading()
        // Asks the Firebase client to keep the root synced locally, so later reads can be answered
        // from that local copy.
        databaseReference.keepSynced(true)
        databaseReference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The screen may have been left before the read returned.
                if (view == null) return
                // getValue yields null when no child matches sessionID; every session?. lookup
                // below then gives null.
                session = dataSnapshot.child(DatabaseKeys.sessionsKey)
                        .child(sessionID)
                        .getValue(Session::class.java)
                // An empty description hides the label; a null one leaves the views as inflated.
                if (session?.session_description?.length == 0) {
                    view!!.findViewById<TextView>(R.id.aboutTextView).visibility = View.GONE
                } else if (session?.session_description != null) {
                    view!!.findViewById<TextView>(R.id.detailDescriptionTextView).text = session?.session_description?.let { adjustSessionDescription(it) }
                }
                // An empty level hides both the label and its value.
                if (session?.session_level?.length == 0) {
                    view!!.findViewById<TextView>(R.id.detailLevelTextView).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.levelTextView).visibility = View.GONE
                } else if (session?.session_level != null) {
                    view!!.findViewById<TextView>(R.id.detailLevelTextView).text = session?.session_level
                }

                view!!.findViewById<TextView>(R.id.talkSpeakerNameTextView).text = session?.session_speakers
                view!!.findViewById<TextView>(R.id.talkTitleTextView).text = session?.post_title
                // Dates without the schedule's Friday date are labelled as Saturday, everything else
                // as Friday
                val talkDetails = if (session?.date?.indexOf(TabFragment.FRIDAY_DAY_OF_DATE) == -1) getString(R.string.timeDetailSaturdayLabel) + " " + session?.date.toString() + " " + getString(R.string.at) + " " + session?.startTime.toString() else getString(R.string.timeDetailFridayLabel) + " " + session?.date.toString() + " " + getString(R.string.at) + " " + session?.startTime.toString()
                view!!.findViewById<TextView>(R.id.timeDetailsTextView).text = talkDetails
                // The stored state is put in the tag before the next line, which picks the icon
                // from this tag.
                view?.findViewById<FloatingActionButton>(R.id.favoriteButton)?.tag = preferences.getFavoriteState(session?.ID.toString())
                view?.findViewById<FloatingActionButton>(R.id.favoriteButton)?.
                        setImageDrawable(context?.let { ContextCompat.getDrawable(it, getFavDrawable()) })

                val talkSpeakers = dataSnapshot.child(DatabaseKeys.speakersKey)
                // "Ann, Bob" becomes ["Ann", "Bob"]; the match below is by exact string equality.
                val speakerNames = session?.session_speakers?.split(", ")
                // Each slot gets an empty Speaker so that any index from speakerNames is valid for
                // set(index, ...).
                var speakers: ArrayList<Speaker>? = speakerNames?.size?.let { ArrayList<Speaker>(it) }
                for (i in 0.until(speakerNames?.size ?: 0)) {
                    speakers?.add(i, Speaker())
                }
                for (speakerSnapshot in talkSpeakers.children) {
                    // When a name appears twice in speakerNames, indexOf returns its first slot,
                    // so the later slot keeps its placeholder; when two records share a name, the
                    // later record overwrites the earlier one.
                    if (speakerNames?.contains(speakerSnapshot.child(SPEAKER_NAME).value) == true) {
                        val speakerIndex = speakerNames?.indexOf(speakerSnapshot.child(SPEAKER_NAME).value)
                        // The matched speaker replaces the placeholder in its slot.
                        speakerIndex?.let { speakers?.set(it, speakerSnapshot.getValue(Speaker::class.java)!!) }
                    }
                }

                // One params object is shared by every avatar; LayoutParams takes pixels, so the
                // integer resources are used as pixel sizes, with a margin on the right side only.
                val params = LinearLayout.LayoutParams(resources.getInteger(R.integer.I140), resources.getInteger(R.integer.I140))
                params.setMargins(resources.getInteger(R.integer.I0), resources.getInteger(R.integer.I0), resources.getInteger(R.integer.I20), resources.getInteger(R.integer.I0))


                // A speaker without an image URL gets no view, since the view is only added to the
                // grid inside loadImage.
                for (speaker in speakers ?: emptyList()) {
                    val imageView = CircleImageView(context)
                    imageView.layoutParams = params
                    speaker.speaker_image?.let {
                        loadImage(it, imageView, speaker.ID.toString(), speaker.speaker_description!!.isNotEmpty())
                    }
                }
                // Hides the progress bar only after every view has been filled.
                showContent()
            }

            // On a cancelled read nothing changes, so the loading state stays on screen.
            override fun onCancelled(databaseError: DatabaseError) {

            }
        })
    }

    /**
     * A true tag gives the filled white heart and a false tag the outline.
     */
    private fun getFavDrawable() = if (view?.findViewById<FloatingActionButton>(R.id.favoriteButton)?.tag as Boolean) R.drawable.ic_favorite_white else R.drawable.ic_favorite_border

    /**
     * The home item is passed to the activity's up navigation, and the superclass result is still
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            (activity as BaseActivity).onSupportNavigateUp()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the progress bar and hides the whole content container.
     */
    private fun showLoading() {
        view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        view!!.findViewById<CoordinatorLayout>(R.id.baseContainer).visibility = View.GONE
    }

    /**
     * The reverse of showLoading.
     */
    private fun showContent() {
        view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        view!!.findViewById<CoordinatorLayout>(R.id.baseContainer).visibility = View.VISIBLE
    }

    /**
     * Glide is bound to the activity's lifecycle and shows the person icon both while loading and
     * when the load fails.
     */
    private fun loadImage(speakerImage: String, imageView: CircleImageView, speakerID: String, speakerHasDescription: Boolean) {
        activity?.let {
            Glide.with(it)
                    .load(speakerImage)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.ic_android_person)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .error(R.drawable.ic_android_person))
                    .into(imageView)
        }
        // The listener is set on every avatar, but it only navigates when the speaker's
        // description is non-empty.
        imageView.setOnClickListener {
            if (speakerHasDescription) {
                navigateToSpeakerDetailActivity(speakerID)
            }
        }
        // Avatars are added in speaker order, after any already in the grid.
        view?.findViewById<GridLayout>(R.id.imageGridLayout)?.addView(imageView)
    }

    /**
     * Starts a new line after each sentence: "One. Two." becomes "One.\nTwo.".
     */
    fun adjustSessionDescription(description: String) = description.replace(". ", ".\n")

    /**
     * Only the speaker ID is handed on; the opened activity is left to fetch the rest itself.
     */
    private fun navigateToSpeakerDetailActivity(speakerID: String) {
        startActivity(SpeakerDetailsActivity.newInstance(context, speakerID))
    }

}

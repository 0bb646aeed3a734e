/*
 * Shows the details of one speaker, picked by an id passed in the fragment arguments. newInstance
 * stores the id, onCreateView reads it back, and onViewCreated installs the toolbar and starts a
 * one-time read of the whole database root. The read's callback takes the entry under the speakers
 * key with that id, maps it to a Speaker and hands it to setupImages for the header photo and to
 * setupSpeakerDetails for the text, link handlers and visibility. Tapping a link opens its URL
 * through an ACTION_VIEW intent.
 */
package com.solratro.droidcon.view.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.solratro.droidcon.App
import com.solratro.droidcon.R
import com.solratro.droidcon.model.Speaker
import com.solratro.droidcon.utils.DatabaseKeys
import com.solratro.droidcon.utils.showHomeBackButton
import com.solratro.droidcon.view.activity.BaseActivity
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import timber.log.Timber

class SpeakerDetailsFragment : Fragment() {

    /**
     * Set in onCreateView and read later inside the database callback, so it is always assigned
     * before the read can return.
     */
    private lateinit var speakerId: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_speaker_details, container, false).also {
            // Requires arguments holding a string under SPEAKER_ID_KEY, which newInstance
            // supplies; creating the fragment any other way throws here.
            speakerId = arguments!!.getString(SPEAKER_ID_KEY)!!
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).setSupportActionBar(view.findViewById<Toolbar>(R.id.mainToolbar))
        (activity as AppCompatActivity).showHomeBackButton()
        // Runs after the toolbar is set, since the data callback fills views that must already
        // exist.
        populateScreen()
    }

    private fun populateScreen() {
        val databaseReference = App.firebaseDatabase.reference
        // Asks Firebase to keep this location synced locally, so reads can be answered from the
        // local copy.
        databaseReference.keepSynced(true)
        // A single-value listener fires once and is then removed, so later changes to the speaker
        // do not reach this screen.
        databaseReference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The screen may have been left before the read returned.
                if (view == null) return
                // Reads the path speakers/<speakerId> from the root snapshot and maps it into a
                // Speaker.
                val speaker = dataSnapshot
                    .child(DatabaseKeys.speakersKey)
                    .child(speakerId)
                    .getValue(Speaker::class.java)

                setupImages(speaker!!)
                setupSpeakerDetails(speaker)

            }

            // Only logs, so a failed read leaves the screen as it was inflated.
            override fun onCancelled(databaseError: DatabaseError) {
                Timber.d("Event listener canceled")
            }
        })
    }

    /**
     * The link views show fixed labels, and the URLs are only used when a label is tapped.
     */
    fun setupSpeakerDetails(speaker: Speaker) {
        requireView().findViewById<CollapsingToolbarLayout>(R.id.mainCollapsing).title =
            speaker.post_title
        requireView().findViewById<TextView>(R.id.speakerTwitter).text =
            resources.getString(R.string.twitter_label)
        requireView().findViewById<TextView>(R.id.speakerLinkedin).text =
            resources.getString(R.string.linkedin_label)
        requireView().findViewById<TextView>(R.id.speakerTwitter).setOnClickListener {
            navigateToWebsite(speaker.speaker_twitter!!)
        }
        requireView().findViewById<TextView>(R.id.speakerLinkedin).setOnClickListener {
            navigateToWebsite(speaker.speaker_linkedin!!)
        }
        // Visibility is applied after the handlers are attached, so a hidden link keeps its
        // handler but cannot be tapped.
        setupViewVisibility(speaker)
        requireView().findViewById<TextView>(R.id.speakerPosition).text =
            speaker.speaker_position
        requireView().findViewById<TextView>(R.id.authorText).text = speaker.speaker_description

    }

    // A missing (null) position or description leaves its icon as it is; only an empty one hides
    // it. Links that are missing or empty are hidden.
    private fun setupViewVisibility(speaker: Speaker) {
        // With null, ?.isEmpty() gives null, and null == true is false, so the icon keeps its
        // layout visibility; with "" the icon is hidden.
        if (speaker.speaker_position?.isEmpty() == true)
            requireView().findViewById<ImageView>(R.id.workIcon).visibility = View.GONE

        if (speaker.speaker_description?.isEmpty() == true)
            requireView().findViewById<ImageView>(R.id.descriptionIcon).visibility = View.GONE

        val linkedin = speaker.speaker_linkedin
        if (linkedin.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.speakerLinkedin).visibility = View.GONE
            // With LinkedIn hidden, Twitter gets a top padding of MG20 to fill the gap.
            requireView().findViewById<TextView>(R.id.speakerTwitter)
                .setPadding(0, resources.getDimension(R.dimen.MG20).toInt(), 0, 0)
        } else {
            // The contact icon is shown when either link is present, and it is never hidden here,
            // so with no links it keeps its layout visibility.
            requireView().findViewById<ImageView>(R.id.contactIcon).visibility = View.VISIBLE
        }

        val twitter = speaker.speaker_twitter
        if (twitter.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.speakerTwitter).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.contactIcon).visibility = View.VISIBLE
        }
    }

    /**
     * Glide loads the image URL with the automatic disk cache and shows ic_image_load_error if the
     * load fails.
     */
    fun setupImages(speaker: Speaker) {
        val context = requireContext()
        Glide.with(context)
            .load(speaker.speaker_image)
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .error(R.drawable.ic_image_load_error)
            )
            .into(requireView().findViewById<ImageView>(R.id.mainViewImage))
    }

    /**
     * The home arrow is handed to the host activity's onSupportNavigateUp, so the host must be a
     * BaseActivity.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            (activity as BaseActivity).onSupportNavigateUp()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * The link is parsed as it is stored, and any activity that handles ACTION_VIEW for that URI
     * opens it.
     */
    private fun navigateToWebsite(link: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(link)
        startActivity(intent)
    }

    companion object {

        private const val SPEAKER_ID_KEY = "speakerID"

        /**
         * The only place that stores the id where onCreateView expects it.
         */
        fun newInstance(
            speakerID: String
        ) = SpeakerDetailsFragment().apply {
            val bundle = Bundle()
            bundle.putString(
                SPEAKER_ID_KEY, speakerID
            )
            arguments = bundle
        }
    }
}

/*
 * Shows one speaker's details: newInstance builds the intent that carries the speaker ID, and
 * onCreate reads that ID and places a SpeakerDetailsFragment for it in the container.
 */
package com.solratro.droidcon.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.solratro.droidcon.R
import com.solratro.droidcon.utils.addFragment
import com.solratro.droidcon.utils.showHomeBackButton
import com.solratro.droidcon.view.fragment.SpeakerDetailsFragment

class SpeakerDetailsActivity : BaseActivity() {

    private lateinit var speakerId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speaker_details)

        showHomeBackButton()

        // Both the extras and the ID must be present or this throws; intents built by newInstance
        // always carry the ID.
        speakerId = intent.extras!!.getString(SPEAKER_ID)!!

        // Skipped on recreation, because the fragment manager restores the earlier fragment.
        if (savedInstanceState == null) addFragment(R.id.container, SpeakerDetailsFragment.newInstance(speakerId))
    }

    companion object {

        const val SPEAKER_ID = "speakerID"

        fun newInstance(context: Context?, speakerID: String): Intent {
            val intent = Intent(context, SpeakerDetailsActivity::class.java)
            intent.putExtra(SPEAKER_ID, speakerID)
            return intent
        }
    }
}

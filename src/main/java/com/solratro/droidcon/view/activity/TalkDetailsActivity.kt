/*
 * Opens the detail screen for one talk. newInstance puts a session ID into an Intent, and onCreate
 * reads it back from that Intent. On first creation only, onCreate places a TalkDetailsFragment
 * built from that ID into the container layout.
 */
package com.solratro.droidcon.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.solratro.droidcon.R
import com.solratro.droidcon.utils.addFragment
import com.solratro.droidcon.view.fragment.TalkDetailsFragment

class TalkDetailsActivity : BaseActivity() {

    /**
     * The extra key is private, so newInstance is the way to store the ID under the key that
     * onCreate reads.
     */
    companion object {
        private const val SESSION_ID = "sessionID"
        fun newInstance(context: Context?, sessionID: String): Intent {
            val intent = Intent(context, TalkDetailsActivity::class.java)
            intent.putExtra(SESSION_ID, sessionID)
            return intent
        }
    }

    private lateinit var sessionID: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_talk_details)

        sessionID = intent.getStringExtra(SESSION_ID)

        // Skipped after recreation, because the fragment manager restores the earlier fragment and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            addFragment(R.id.container, TalkDetailsFragment.newInstance(sessionID))
        }
    }

    private fun sendSessionIDToFragment(): Bundle {
        val sessionBundle = Bundle()
        sessionBundle.putString(SESSION_ID, sessionID)
        return sessionBundle
    }
}

/*
 * Installs the toolbar as the action bar before showing the up arrow, which needs an action bar,
 * then hosts AboutFragment in the container.
 */
package com.solratro.droidcon.view.activity

import android.os.Bundle
import com.solratro.droidcon.R
import com.solratro.droidcon.utils.addFragment
import com.solratro.droidcon.utils.showHomeBackButton
import com.solratro.droidcon.view.fragment.AboutFragment
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setSupportActionBar(aboutToolbar)

        showHomeBackButton()

        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a duplicate.
        if (savedInstanceState == null) addFragment(R.id.container, AboutFragment())
    }
}

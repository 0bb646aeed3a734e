/*
 * Shows a static about screen with two logo images, each of which opens a web page in whatever app
 * handles a view intent. onCreateView inflates the layout, and onViewCreated then attaches the
 * click listeners. That order is needed because setClickListeners looks the images up through
 * requireView, which only works once the view exists.
 */
package com.solratro.droidcon.view.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.solratro.droidcon.R

/**
 * A basic fragment containing couple of logos
 *
 */
class AboutFragment : Fragment() {

    companion object {
        private const val COREBUILD_URL = "https://www.maker.example"
        private const val DROIDCON_URL = "http://www.conference.example/"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setClickListeners()
    }

    /**
     * Each logo image is looked up by id and bound to its own URL constant.
     */
    private fun setClickListeners() {
        requireView().findViewById<ImageView>(R.id.corebuildLogo).setOnClickListener {
            openWebPage(COREBUILD_URL)
        }

        requireView().findViewById<ImageView>(R.id.droidconLogo).setOnClickListener {
            openWebPage(DROIDCON_URL)
        }
    }

    /**
     * Builds an ACTION_VIEW intent carrying the parsed URL, so the system picks an app to open it.
     */
    private fun openWebPage(url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = uri
        startActivity(intent)
    }
}

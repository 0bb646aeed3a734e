/*
 * Shows a bundled venue map image and offers two ways to open the location in a maps app. Glide
 * loads the drawable, and its listener chooses between the map with its floating button and a
 * fallback container, depending on whether the load succeeds. Tapping the map sends a geo URI that
 * shows the location with a label. The floating button sends a navigation URI that asks for
 * directions. Both intents are limited to one maps package.
 */
package com.solratro.droidcon.view.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.solratro.droidcon.R

import kotlinx.android.synthetic.main.fragment_venue.*
import kotlinx.android.synthetic.main.fragment_venue.view.*

class VenueFragment : Fragment() {

    companion object {
        /**
         * The navigation scheme asks for directions to the coordinates, while the geo scheme with
         * a q parameter shows a labelled point.
         */
        private const val NAVIGATION_COORDINATES = "google.navigation:q=46.773004, 23.589511"
        private const val GEOGRAPHIC_COORDINATES = "geo:46.773004, 23.589511?q=ClujHub"
        /**
         * Setting this package on each intent means only that app can handle the map and
         * navigation requests.
         */
        private const val GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps"
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_venue, container, false)
    }

    @SuppressLint("CutPasteId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // AUTOMATIC lets Glide choose the disk caching for each source.
        Glide
            .with(this)
            .load(R.drawable.location_map_image)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {

                    floatingActionButton.hide()
                    noInternetContainer.visibility = View.VISIBLE
                    googleMapView.visibility = View.GONE

                    // Returning false lets Glide go on with its own failure handling for the
                    // target.
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {

                    googleMapView.visibility = View.VISIBLE
                    noInternetContainer.visibility = View.GONE
                    floatingActionButton.show()

                    // Returning false lets Glide put the loaded drawable into googleMapView
                    // itself.
                    return false
                }
            })
            .into(view.googleMapView)

        // Both listeners are set whatever the load result; after a failure the map is GONE, so its
        // listener cannot be reached.
        view.googleMapView.setOnClickListener {
            onMapClickAction()
        }

        view.floatingActionButton.setOnClickListener {
            floatingButtonAction()
        }

        // Without LinkMovementMethod, link spans in the description would show but would not
        // respond to taps.
        view.clujDescription.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun floatingButtonAction() {

        val gmmIntentUri = Uri.parse(NAVIGATION_COORDINATES)
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage(GOOGLE_MAPS_PACKAGE)
        startActivity(mapIntent)
    }

    private fun onMapClickAction() {
        val gmmIntentUri = Uri.parse(GEOGRAPHIC_COORDINATES)
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage(GOOGLE_MAPS_PACKAGE)
        startActivity(mapIntent)
    }
}

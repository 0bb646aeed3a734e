/*
 * Shows speakers in a RecyclerView. assignData stores the list and redraws it, and each row shows
 * the speaker's name and a photo loaded through Glide. Tapping a row passes that speaker's ID, as
 * a string, to the onClick callback. Because the list is lateinit, assignData must run before the
 * RecyclerView asks for the item count.
 */
package com.solratro.droidcon.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.solratro.droidcon.R
import com.solratro.droidcon.model.Speaker

class SpeakerListAdapter(private val context: Context) : RecyclerView.Adapter<SpeakerListAdapter.SpeakerListAdapterViewHolder>() {

    private lateinit var speakersList: List<Speaker>
    /**
     * When null, taps on rows do nothing.
     */
    var onClick: ((String) -> Unit)? = null

    inner class SpeakerListAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindDataOnView(data: Speaker) {
            setupImages()

            val speakerName: TextView = itemView.findViewById(R.id.speakerName)
            speakerName.text = data.post_title

            val speakerListItem: RelativeLayout = itemView.findViewById(R.id.speakerListItem)
            speakerListItem.setOnClickListener {
                // The ID is converted to text, so 42 becomes "42", because the callback takes a
                // String.
                onClick?.invoke(data.ID.toString())
            }
        }

        private fun setupImages() {
            // Automatic disk caching lets Glide decide what to keep, and a failed load shows the
            // error drawable instead of an empty view.
            val options: RequestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .error(R.drawable.ic_image_load_error)
            val speakerImage: ImageView = itemView.findViewById(R.id.speakerImage)
            // The image URL is read from speakersList at this holder's current position, not from
            // the Speaker passed to bindDataOnView.
            Glide.with(context)
                .load(speakersList[position].speaker_image)
                .apply(options)
                .into(speakerImage)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): SpeakerListAdapterViewHolder {
        // attachToRoot is false because the RecyclerView attaches rows itself; the parent is still
        // passed so the row gets its layout params.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.speaker_list_item, viewGroup, false)
        return SpeakerListAdapterViewHolder(view)
    }

    override fun onBindViewHolder(holder: SpeakerListAdapterViewHolder, position: Int) {
        holder.bindDataOnView(speakersList[position])
    }

    override fun getItemCount(): Int {
        return speakersList.size
    }

    fun assignData(speakers: List<Speaker>) {
        speakersList = speakers
        // Every row is redrawn, since the old and new lists are not compared.
        notifyDataSetChanged()
    }
}

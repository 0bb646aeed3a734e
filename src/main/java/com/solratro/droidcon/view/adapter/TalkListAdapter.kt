/*
 * Renders a conference schedule as a RecyclerView list of session cards. assignData sorts the
 * sessions, stores them with the speaker list and redraws the whole list. For each row,
 * onBindViewHolder hands one session to the view holder, which sets visibility first, then
 * content, then click handlers. Both lists are lateinit, so assignData must run before the
 * RecyclerView asks for getItemCount or binds a row. Card taps report the session ID through
 * onClick, and taps on a speaker picture open SpeakerDetailsActivity.
 */
package com.solratro.droidcon.view.adapter

import android.app.ActionBar
import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.solratro.droidcon.R
import com.solratro.droidcon.model.Session
import com.solratro.droidcon.model.Speaker
import com.solratro.droidcon.utils.DefaultSharedPreferences
import com.solratro.droidcon.utils.LevelColorUtils
import com.solratro.droidcon.view.activity.SpeakerDetailsActivity
import com.github.abdularis.civ.CircleImageView

class TalkListAdapter(private val context: Context): RecyclerView.Adapter<TalkListAdapter.TalkListAdapterViewHolder>() {

    /**
     * Read by the view holder when it binds a row; reading either list before assignData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sessionsList: ArrayList<Session>
    private lateinit var speakersList: ArrayList<Speaker>
    var defaultSharedPreferences: DefaultSharedPreferences

    /**
     * Receives the tapped session's ID as a string; while null, card taps do nothing.
     */
    var onClick: ((String) -> Unit)? = null

    /**
     * The default SharedPreferences of the given context supply each session's favorite flag
     * during binding.
     */
    init {
        val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        defaultSharedPreferences = DefaultSharedPreferences(sharedPreferences)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): TalkListAdapterViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.schedule_list_item, viewGroup, false)
        return TalkListAdapterViewHolder(v)
    }

    override fun onBindViewHolder(holder: TalkListAdapterViewHolder, position: Int) {
        val dataOnView = sessionsList[position]
        holder.bindDataOnView(dataOnView)
    }

    override fun getItemCount(): Int {
        return sessionsList.size
    }

    /**
     * sort() reorders the caller's own list in place, using Session's natural ordering. The
     * speakers are stored before notifyDataSetChanged, so rebound rows already see the new speaker
     * list.
     */
    fun assignData(sessions: ArrayList<Session>, speakers: ArrayList<Speaker>) {
        this.speakersList = speakers
        sessions.sort()
        this.sessionsList = sessions
        notifyDataSetChanged()
    }

    inner class TalkListAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Holders are recycled between rows. Every branch below therefore sets its view state
         * explicitly instead of relying on layout defaults.
         */
        fun bindDataOnView(data: Session) {
            setupViewsVisibility(data)
            setupViewsContent(data)
            setupClickListeners(data)
        }

        private fun setupClickListeners(data: Session) {
            // Breaks and ceremonies have no details to open
            if(data.post_name == POST_NAME_LUNCH
                || data.post_name == POST_NAME_BREAK
                || data.post_name == POST_NAME_OPENING_SPEECH
                || data.post_name == POST_NAME_CLOSING_CEREMONY
                || data.post_name == POST_NAME_REGISTRATION) {
                // The empty listener replaces one left from a talk row this holder showed before.
                // Without it, tapping a break row could fire onClick with a stale session ID.
                itemView.findViewById<CardView>(R.id.scheduleListItem).setOnClickListener { v ->

                }
            } else {
                itemView.findViewById<CardView>(R.id.scheduleListItem).setOnClickListener { v ->
                    onClick?.invoke(data.ID.toString())
                }
            }
        }

        private fun setupViewsContent(data: Session) {
            itemView.findViewById<TextView>(R.id.talkTitleTextView).text = data.post_title
            itemView.findViewById<TextView>(R.id.talkSpeakerNameTextView).text = data.session_speakers
            itemView.findViewById<TextView>(R.id.startTime).text = data.startTime
            itemView.findViewById<TextView>(R.id.endTime).text = data.endTime
            // The !! throws on a null level even for break rows, where this label is later hidden.
            itemView.findViewById<TextView>(R.id.talkLevel).text = data.session_level!!

            LevelColorUtils.getColorBySessionLevel(context, itemView.findViewById<TextView>(R.id.talkLevel).text.toString())?.let { colorCode ->
                itemView.findViewById<TextView>(R.id.talkLevel).setBackgroundColor(colorCode)
            }
            // The rounded_corner drawable becomes the background, and the level color is then
            // applied as an SRC_ATOP tint so it fills the rounded shape. When
            // getColorBySessionLevel returns null, the drawable keeps its own color.
            itemView.findViewById<TextView>(R.id.talkLevel).setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corner))
            LevelColorUtils.getColorBySessionLevel(context, itemView.findViewById<TextView>(R.id.talkLevel).text.toString())?.let { colorCode ->
                itemView.findViewById<TextView>(R.id.talkLevel).background.setColorFilter(colorCode, PorterDuff.Mode.SRC_ATOP)
            }

            val padding = context.getResources().getDimension(R.dimen.MG8).toInt()
            itemView.findViewById<TextView>(R.id.talkLevel).setPadding(padding, padding, padding, padding)

            // Favorites are looked up by the session ID as a string. INVISIBLE rather than GONE
            // keeps the icon's space, so titles line up across rows.
            if (defaultSharedPreferences.getFavoriteState(data.ID.toString())) {
                itemView.findViewById<ImageView>(R.id.favoritedSession).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.favoritedSession).visibility = View.INVISIBLE
            }

            // Clears pictures added when this recycled holder showed another session.
            itemView.findViewById<LinearLayout>(R.id.sessionSpeakerImages).removeAllViews()

            setupImages(data)


        }

        /**
         * Rows whose post_name is one of the five companion constants hide level, pictures and
         * speaker names. Other rows restore VISIBLE, since the recycled holder may have hidden
         * them.
         */
        private fun setupViewsVisibility(data: Session) {
            if(data.post_name == POST_NAME_LUNCH
                || data.post_name == POST_NAME_BREAK
                || data.post_name == POST_NAME_OPENING_SPEECH
                || data.post_name == POST_NAME_CLOSING_CEREMONY
                || data.post_name == POST_NAME_REGISTRATION) {
                itemView.findViewById<TextView>(R.id.talkLevel).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.sessionSpeakerImages).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.talkSpeakerNameTextView).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.talkLevel).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.sessionSpeakerImages).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.talkSpeakerNameTextView).visibility = View.VISIBLE
            }
        }

        /**
         * For example, with session_speakers "Speaker One, Speaker Two" and speakers titled
         * "Speaker One" and "Speaker Two", both pictures are added. Each is inserted at index 0,
         * so they appear in the reverse of speakersList order.
         */
        private fun setupImages(data: Session) {
            itemView.findViewById<LinearLayout>(R.id.sessionSpeakerImages).removeAllViews()

            // Show the picture of every speaker whose name appears in the session's speaker list
            for (speaker in speakersList) {
                // This is a substring match on names. A speaker without a name is skipped. A null
                // session_speakers, image or description throws.
                if (data.session_speakers!!.contains(speaker.post_title ?: continue)) {
                    insertPicture(context, speaker.speaker_image!!, itemView, speaker.ID.toString(), speaker.speaker_description!!.length > 0)
                }
            }
        }

    }

    /**
     * Builds a 110 by 110 pixel circular picture holding the placeholder icon before any loading
     * starts. A blank URL therefore still shows the placeholder, and a failed Glide load falls
     * back to the same icon.
     */
    fun insertPicture(context: Context, url: String, view: View, speakerID: String, speakerHasDescription: Boolean) {
        val circleImageView = CircleImageView(context)
        circleImageView.layoutParams = ActionBar.LayoutParams(110, 110)
        circleImageView.setPadding(10, 10, 10, 10)
        circleImageView.setImageResource(R.drawable.ic_android_person)
        view.findViewById<LinearLayout>(R.id.sessionSpeakerImages).addView(circleImageView, 0)
        if (!url.isBlank()) {
            Glide.with(context)
                .load(url)
                .apply(RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .error(R.drawable.ic_android_person))
                .into(circleImageView)
        }

        // A speaker with an empty description gets a listener that does nothing when the picture
        // is tapped.
        circleImageView.setOnClickListener {
            if(speakerHasDescription) {
                navigateToSpeakerDetailActivity(speakerID)
            }
        }
    }

    private fun navigateToSpeakerDetailActivity(speakerID: String) {
        // Opens the details screen using the adapter's context and the speaker ID passed in.
        ContextCompat.startActivity(context, SpeakerDetailsActivity.newInstance(context, speakerID), null)
    }

    /**
     * Compared against Session.post_name to spot rows that are breaks or ceremonies, not talks.
     */
    companion object {
        private const val POST_NAME_LUNCH = "lunch"
        private const val POST_NAME_BREAK = "break"
        private const val POST_NAME_OPENING_SPEECH = "opening-speech"
        private const val POST_NAME_CLOSING_CEREMONY = "closing-ceremony"
        private const val POST_NAME_REGISTRATION = "registration"
    }
}

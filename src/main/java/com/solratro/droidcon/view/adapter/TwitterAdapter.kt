/*
 * Shows a nullable list of Twitter SDK tweets as RecyclerView cards. onCreateViewHolder inflates
 * the card layout and onBindViewHolder hands each tweet to the inner holder's bindTweetsOnView.
 * That method fills the text, author line and images, loading images through Glide. It also wires
 * taps to the two nullable callbacks at the bottom of the class. All holders share the adapter's
 * context and its single textConverter, and callers may set the callbacks at any time because they
 * are only read when a tap happens.
 */
package com.solratro.droidcon.view.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.solratro.droidcon.R
import com.solratro.droidcon.utils.DateUtils
import com.solratro.droidcon.utils.TweetTextManager
import com.twitter.sdk.android.core.models.Tweet
import kotlinx.android.synthetic.main.twitter_card_view.view.*

class TwitterAdapter(private val context: Context, private val tweetsList: List<Tweet>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Built once per adapter and used by every holder to turn a tweet into text with clickable
    // spans.
    val textConverter = TweetTextManager(context)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TwitterAdapterViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.twitter_card_view, parent, false)
        return TwitterAdapterViewHolder(view)
    }

    // A null list counts as zero items, so onBindViewHolder is never called for it.
    override fun getItemCount() = tweetsList?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates TwitterAdapterViewHolder; a
        // null element leaves the holder without a new bind.
        tweetsList?.get(position)?.let { tweet ->
            (holder as TwitterAdapterViewHolder).bindTweetsOnView(tweet)
        }
    }

    inner class TwitterAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindTweetsOnView(tweet: Tweet) {
            // Without LinkMovementMethod, the clickable spans from createClickableTweetText would
            // render but not react to taps.
            itemView.tweetText.movementMethod = LinkMovementMethod.getInstance()
            itemView.tweetText.isClickable = true
            itemView.tweetText.text = textConverter.createClickableTweetText(tweet)
            // Fills the showAuthor format with three arguments: the screen name, then a date and
            // an hour, both derived by DateUtils from the same createdAt value.
            itemView.authorTextView.text = context.resources.getString(
                R.string.showAuthor,
                tweet.user.screenName,
                DateUtils.convertApiDate(tweet.createdAt),
                DateUtils.getHour(tweet.createdAt)
            )
            // Both listener callbacks hide the shared imageLoadingBar, and returning false lets
            // Glide go on to set the image or the error drawable itself.
            Glide.with(context)
                .load(tweet.user.profileImageUrlHttps)
                .apply(
                    RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .error(R.drawable.ic_image_load_error)
                )
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        itemView.imageLoadingBar.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        itemView.imageLoadingBar.visibility = View.GONE
                        return false
                    }
                })
                .into(itemView.profileImage)

            // Only the first media entry is shown; the loading bar is made visible here, and
            // either this request or the profile request may hide it first.
            if (!tweet.extendedEntities.media.isEmpty()) {
                itemView.imageLoadingBar.visibility = View.VISIBLE
                itemView.contentImage.visibility = View.VISIBLE
                Glide.with(context)
                    .load(tweet.extendedEntities.media.first().mediaUrlHttps)
                    .apply(
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .error(R.drawable.ic_image_load_error)
                    )
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            itemView.imageLoadingBar.visibility = View.GONE
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            itemView.imageLoadingBar.visibility = View.GONE
                            return false
                        }

                    })
                    .into(itemView.contentImage)
            } else {
                // Recycled holders may still show a previous tweet's media, so the image view is
                // hidden explicitly when there is none.
                itemView.contentImage.visibility = View.GONE
            }


            itemView.profileImage.setOnClickListener {
                onClickProfile?.invoke("https://www.twitter.com/${tweet.user.screenName}")
            }

            itemView.card_view.setOnClickListener {
                onClick?.invoke("https://www.twitter.com/${tweet.user.id}/statuses/${tweet.idStr}")
            }

        }
    }


    // Read at click time, so a null value makes a tap do nothing; each callback receives the built
    // URL.
    var onClick: ((String) -> Unit)? = null
    var onClickProfile: ((String) -> Unit)? = null

}

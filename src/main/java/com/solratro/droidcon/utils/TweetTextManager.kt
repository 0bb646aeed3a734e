/*
 * Builds display text for a tweet in which links, mentions and hashtags become blue clickable
 * spans that open a URL through an ACTION_VIEW intent. createClickableTweetText splits the text on
 * single spaces, sorts each word by its prefix and appends it to one builder held by the instance.
 * It clears that builder at the start of each call, so the returned builder is the same object the
 * next call rewrites.
 */
package com.solratro.droidcon.utils

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.twitter.sdk.android.core.models.Tweet

class TweetTextManager(private val context: Context) {

    private val finalString: SpannableStringBuilder = SpannableStringBuilder()

    fun createClickableTweetText(tweet: Tweet): SpannableStringBuilder {
        finalString.clear()
        // A retweet's text, which begins with "RT", is rendered from retweetedStatus instead of
        // the tweet itself.
        val completeWords: List<String> = if (tweet.text.startsWith(RETWEET)) {
            (tweet.retweetedStatus ?: tweet).text.split(SPLIT_PATTERN.toRegex())
        } else {
            tweet.text.split(SPLIT_PATTERN.toRegex())
        }

        // Keeps a space from going before the first word; every appended word sets it to false.
        var isFirstWord = true

        for (currentWord in completeWords) {
            when {
                // Any word starting with https is opened as a URL exactly as it stands, trailing
                // punctuation included.
                currentWord.startsWith(HTTPS) -> isFirstWord = addCurrentWordToFinalString(SpannableStringBuilder(currentWord), object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        openURL(currentWord)
                    }

                    override fun updateDrawState(ds: TextPaint?) {
                        ds?.isUnderlineText = false
                    }

                }, currentWord, isFirstWord)
                currentWord.startsWith(ATSIGN) -> isFirstWord = addCurrentWordToFinalString(SpannableStringBuilder(currentWord), object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // Drops the leading @, so the word @abc opens the profile page for abc.
                        openURL("https://www.twitter.com/" + currentWord.substring(1))
                    }

                    override fun updateDrawState(ds: TextPaint?) {
                        ds?.isUnderlineText = false
                    }

                }, currentWord, isFirstWord)
                currentWord.startsWith(HASHTAG) -> isFirstWord = addCurrentWordToFinalString(SpannableStringBuilder(currentWord), object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // The tag without its # goes into a Twitter search query, with %23
                        // standing for the #.
                        openURL("https://twitter.com/search?l=&q=%23" + currentWord.substring(1) + "&src=typd")
                    }

                    override fun updateDrawState(ds: TextPaint?) {
                        ds?.isUnderlineText = false
                    }

                }, currentWord, isFirstWord)
                // Words with a link inside them are left out of the text
                currentWord.contains(HTTPS) -> {
                }
                else -> {
                    // Empty words from double spaces land here too, so each extra space is kept as
                    // another space.
                    if (!isFirstWord) {
                        finalString.append(" ")
                    }
                    finalString.append(currentWord)
                    isFirstWord = false
                }
            }
        }
        return finalString
    }

    fun openURL(url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = uri
        ContextCompat.startActivity(context, intent, Bundle())
    }

    /**
     * Colors the whole word and makes it clickable, then appends it after a space unless it comes
     * first.
     */
    private fun addCurrentWordToFinalString(spannable: SpannableStringBuilder, span: ClickableSpan, word: String, isFirstWord: Boolean): Boolean {
        spannable.setSpan(span, 0, word.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(Color.BLUE), 0, word.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (!isFirstWord) {
            finalString.append(" ")
        }
        finalString.append(spannable)
        // Always false, which the caller stores as isFirstWord, so later words get a space.
        return false
    }

    companion object {
        /**
         * Splitting on one space means tabs and line breaks stay inside words.
         */
        private const val SPLIT_PATTERN = " "
        private const val RETWEET = "RT"
        private const val HTTPS = "https"
        private const val ATSIGN = "@"
        private const val HASHTAG = "#"
    }

}

/*
 * Tests of the tweets page and its helpers. openTweets starts a local TwitterApiServer, built from
 * the consumer key, a secret and the fixture tweets, and points TwitterFragment at it through a
 * system property. It then installs the database fixture and opens the Tweets tab; the server is
 * stopped after each test. The page tests cover the listed tweets, loading across a trip to the
 * background, a missing network and rejected credentials. The last three tests check tweet text
 * spans, API date parsing and the token header.
 */
package com.solratro.droidcon

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.solratro.droidcon.utils.DateUtils
import com.solratro.droidcon.utils.OAuthToken
import com.solratro.droidcon.utils.TweetTextManager
import com.solratro.droidcon.view.activity.MainActivity
import com.solratro.droidcon.view.fragment.TwitterFragment
import com.twitter.sdk.android.core.models.Tweet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import timber.log.Timber
import twitter.TwitterApiServer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TweetsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Nullable so that stop() can run even when a test never started a server.
     */
    private var server: TwitterApiServer? = null

    /** The account's own tweet, an older one, and a newer retweet that mentions it. */
    private val tweets = """[
      {"created_at": "Fri Oct 04 08:15:00 +0000 2019", "id_str": "11", "full_text": "Doors open #droidconRO",
       "user": {"id": 900, "screen_name": "droidconRO", "profile_image_url_https": ""}},
      {"created_at": "Fri Oct 04 10:05:00 +0000 2019", "id_str": "12", "full_text": "RT @dan: Talk at @droidconRO",
       "user": {"id": 901, "screen_name": "ana", "profile_image_url_https": ""},
       "retweeted_status": {"created_at": "Fri Oct 04 09:00:00 +0000 2019", "id_str": "10",
         "full_text": "Talk at @droidconRO #kotlin", "user": {"id": 902, "screen_name": "dan"}}},
      {"created_at": "Fri Oct 04 11:00:00 +0000 2019", "id_str": "13", "full_text": "Unrelated",
       "user": {"id": 903, "screen_name": "eve", "profile_image_url_https": ""}}
    ]"""

    @After
    fun stop() {
        server?.stop()
    }

    /** Opens the Tweets page; [meanwhile] runs before the answers are taken in. */
    private fun openTweets(secret: String = app.getString(R.string.com_twitter_sdk_android_CONSUMER_SECRET),
                           meanwhile: (ActivityController<MainActivity>) -> Unit = {}): View {
        // The tweets file is written again for each server.
        val file = File.createTempFile("tweets", ".json").apply { deleteOnExit(); writeText(tweets) }
        server = TwitterApiServer(app.getString(R.string.com_twitter_sdk_android_CONSUMER_KEY), secret, file).start()
        // Set before MainActivity is built, so the fragment sees the local server's URL when it
        // loads.
        System.setProperty(TwitterFragment.API_URL_PROPERTY, server!!.url)
        useDatabase()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.findViewById<View>(R.id.navigation_tweets).performClick()
        // meanwhile runs after the tab click but before any idling, so requests are still pending
        // while it moves the lifecycle.
        meanwhile(controller)
        idleUntil()
        // Returns the fragment's root view; single() fails unless exactly one TwitterFragment is
        // attached.
        return main.supportFragmentManager.fragments.filterIsInstance<TwitterFragment>().single().requireView()
    }

    private fun clickableSpans(text: CharSequence) = (text as Spanned).getSpans(0, text.length, ClickableSpan::class.java)

    @Test
    fun tweetsOfTheAccountAndMentionsShowNewestFirstAndOpenTheirLinks() {
        val view = openTweets()
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { list.adapter != null }
        // Tweet 13 neither comes from the account nor mentions it, so it is dropped. Newest first
        // puts the 10:05 retweet before the 08:15 tweet.
        val (retweet, own) = rows(list)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, list.visibility)
        // The header joins the poster's screen name, the day and the hour.
        assertEquals("ana, 04/10/19, 10:05", retweet.findViewById<TextView>(R.id.authorTextView).text.toString())
        val text = retweet.findViewById<TextView>(R.id.tweetText)
        // The retweet shows the original status's full text, without the "RT @dan:" prefix.
        assertEquals("Talk at @droidconRO #kotlin", text.text.toString())

        val activity = view.context as Activity
        // The first span is the mention, which opens the account's profile page.
        clickableSpans(text.text)[0].onClick(text)
        assertEquals("https://www.twitter.com/droidconRO", shadowOf(activity).nextStartedActivity.dataString)
        // Clicking the card opens the tweet by user ID and status ID, here 900 and 11.
        own.findViewById<View>(R.id.card_view).performClick()
        val tweet = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tweet.action)
        assertEquals("https://www.twitter.com/900/statuses/11", tweet.dataString)
        // Clicking the profile picture opens the author's profile by screen name.
        own.findViewById<View>(R.id.profileImage).performClick()
        assertEquals("https://www.twitter.com/droidconRO", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun tweetsStillLoadingWhenTheAppGoesToTheBackgroundShowOnReturn() {
        // The activity is paused, stopped and resumed while the request is outstanding; the
        // results must still reach the list afterwards.
        val view = openTweets { it.pause().stop().restart().start().resume() }
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { list.adapter != null }
        assertEquals(View.VISIBLE, list.visibility)
        // On success the spinner ends INVISIBLE, while the credentials test below expects GONE on
        // error.
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.tweetsLoading).visibility)
    }

    @Test
    fun withoutNetworkTheNoInternetViewShowsAndNothingIsAsked() {
        // With a null active network the page treats itself as offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val view = openTweets()
        // The real-time sleep gives any stray request time to complete before the test asserts
        // that none did.
        Thread.sleep(500)
        idleUntil()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.noInternetDescription).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.recyclerView).visibility)
        // A missing adapter shows that no result was ever delivered to the list.
        assertNull(view.findViewById<RecyclerView>(R.id.recyclerView).adapter)
    }

    @Test
    fun wrongCredentialsAreLoggedAndTheErrorViewReplacesTheSpinner() {
        val errors = mutableListOf<Throwable>()
        // A throwaway Timber tree collects every logged throwable, so the test can wait for the
        // failure.
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                t?.let { errors.add(it) }
            }
        })
        val view = openTweets(secret = "wrong")
        idleUntil { errors.isNotEmpty() }
        // With the wrong secret the server answers with status 403, and that code appears in the
        // logged message.
        assertTrue(errors[0].message!!.contains("403"))
        assertEquals(View.GONE, view.findViewById<View>(R.id.recyclerView).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.tweetsLoading).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.noInternetDescription).visibility)
        assertNull(view.findViewById<RecyclerView>(R.id.recyclerView).adapter)
        // Uprooting the tree keeps it from collecting throwables in later tests.
        Timber.uprootAll()
    }

    @Test
    fun tweetTextLinksMentionsAndHashtagsAndDropsWordsWithALinkInside() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Gson builds a Tweet with only full_text set.
        val tweet = Gson().fromJson("""{"full_text": "See https://t.co/a (https://t.co/b) @ana #kotlin"}""", Tweet::class.java)
        val text = TweetTextManager(activity).createClickableTweetText(tweet)
        assertEquals("See https://t.co/a @ana #kotlin", text.toString())
        val opened = clickableSpans(text).map {
            it.onClick(View(activity))
            shadowOf(activity).nextStartedActivity.dataString
        }
        // Spans follow text order: the URL opens as given, the mention opens as a profile, and the
        // hashtag opens as a search with # encoded as %23.
        assertEquals(listOf("https://t.co/a", "https://www.twitter.com/ana",
                "https://twitter.com/search?l=&q=%23kotlin&src=typd"), opened)

        val notARetweet = Gson().fromJson("""{"full_text": "RTFM first"}""", Tweet::class.java)
        // "RTFM" starts with RT but is not an "RT @" prefix, so the text is left unchanged.
        assertEquals("RTFM first", TweetTextManager(activity).createClickableTweetText(notARetweet).toString())
    }

    @Test
    fun apiDatesGiveDayHourAndAge() {
        // convertApiDate keeps only the day, the month and a two-digit year, in that order.
        assertEquals("04/10/19", DateUtils.convertApiDate("Fri Oct 04 23:15:00 +0000 2019"))
        // The offset is applied: 08:15 at +0200 comes out as 06:15.
        assertEquals("06:15", DateUtils.getHour("Fri Oct 04 08:15:00 +0200 2019"))
        // Formats the moment one hour ago in the API pattern. stringToMillis must then give its
        // age: 3,600,000 ms, with up to ten seconds allowed for the time the test takes.
        val hourAgo = SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(Date(System.currentTimeMillis() - 3_600_000))
        assertTrue(DateUtils.stringToMillis(hourAgo) in 3_600_000L..3_610_000L)
    }

    @Test
    fun tokenAuthorizationIsTypeThenToken() {
        val token = Gson().fromJson("""{"token_type":"bearer","access_token":"abc"}""", OAuthToken::class.java)
        // authorization joins token_type and access_token with a single space.
        assertEquals("bearer abc", token.authorization)
    }
}

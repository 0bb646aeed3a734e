/*
 * Shows one list of tweets that merges tweets found by a search for the conference handle with
 * tweets posted by its account, all sorted by time. onCreate sets up the Twitter SDK, builds a
 * Basic authorization value from the consumer key and secret string resources, and creates the
 * Retrofit-backed TwitterApi. onViewCreated then shows either the offline view or the loading view
 * and starts the request chain. The chain trades the Basic credentials for a token, runs both
 * tweet queries with that token, and hands the merged list to a TwitterAdapter on the main thread.
 * The stored Disposable ties that chain to the view's lifetime.
 */
package com.solratro.droidcon.view.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.solratro.droidcon.App
import com.solratro.droidcon.R
import com.solratro.droidcon.api.TwitterApi
import com.solratro.droidcon.utils.DateUtils
import com.solratro.droidcon.view.adapter.TwitterAdapter
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.models.Tweet

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_twitter.*

import okhttp3.Credentials

import timber.log.Timber

class TwitterFragment : Fragment() {

    /**
     * Holds the one request chain started by executeApiCalls; it stays null when the device is
     * offline, and onDestroyView's safe call then does nothing.
     */
    private var disposable: Disposable? = null
    /**
     * Basic authorization value, built once in onCreate and sent only with the token request.
     */
    private lateinit var credentials: String
    private lateinit var twitterApi: TwitterApi
    /**
     * Reassigned during the chain: it first holds the Basic header, then inside flatMap the token
     * header that both tweet queries use.
     */
    private lateinit var requestHeaderMap: Map<String, String>
    private lateinit var twitterAdapter: TwitterAdapter

    companion object {
        private const val AUTHORIZATION = "Authorization"
        private const val GRANT_TYPE = "client_credentials"
        /**
         * Passed only to the account timeline query; the search query is sent without a count.
         */
        private const val NR_OF_TWEETS = 50
        private const val SEARCH_QUERY = "@droidconro"
        private const val USER_SCREEN_NAME = "droidconRO"
        private const val TWEET_MODE = "extended"
        private const val TWEETS_CALL_FAIL = "FAILED TO GET TWEETS"
        // A run can point the app at another server, such as the stand-in in stubs/.
        const val API_URL_PROPERTY = "twitter.api.url"

    }

    /**
     * Order matters: executeApiCalls, run later from onViewCreated, reads credentials and
     * twitterApi, so both lateinit fields must be set here first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initializeTwitter()
        createCredentials()
        createTwitterApi()
    }

    /**
     * A null activeNetworkInfo counts as offline, as does a network that exists but is not
     * connected.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo

        return activeNetwork != null && activeNetwork.isConnected
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_twitter, container, false)
    }

    @SuppressLint("CutPasteId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!isNetworkAvailable()) {
            showNoInternet()
        } else {
            // showLoading can run after the chain starts, because the result is delivered on the
            // main thread only after this callback returns; setupTweetAdapter's hideLoading
            // therefore always comes later.
            executeApiCalls()
            showLoading()
        }
    }

    private fun initializeTwitter() {
        val config = TwitterConfig.Builder(context)
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(TwitterAuthConfig("CONSUMER_KEY", "CONSUMER_SECRET"))
                .debug(true)
                .build()
        Twitter.initialize(config)
    }

    private fun createCredentials() {
        // OkHttp's Credentials.basic joins key and secret with a colon, Base64-encodes the pair
        // and prefixes "Basic ".
        credentials = Credentials.basic(resources.getString(R.string.com_twitter_sdk_android_CONSUMER_KEY),
                resources.getString(R.string.com_twitter_sdk_android_CONSUMER_SECRET))
    }

    private fun createTwitterApi() {
        // Uses the system property when it is set and falls back to TwitterApi.BASE_URL otherwise.
        twitterApi = App.instance.getRetrofit(System.getProperty(API_URL_PROPERTY, TwitterApi.BASE_URL)).create(TwitterApi::class.java)
    }

    private fun executeApiCalls() {

        requestHeaderMap = mapOf(AUTHORIZATION to credentials)
        // The client_credentials grant asks for an application-only token; the token's
        // authorization value then replaces the header.
        disposable = twitterApi.postCredentials(requestHeaderMap, GRANT_TYPE)

                .flatMap { oAuthToken ->

                    requestHeaderMap = mapOf(AUTHORIZATION to oAuthToken.authorization)

                    // zipWith emits only once both lists arrive. If any of the three calls fails,
                    // only the error handler runs, which shows the no-internet view instead.
                    twitterApi.getTweetsByHashtag(requestHeaderMap, SEARCH_QUERY, TWEET_MODE)
                            .map { it.tweets }
                            .zipWith(twitterApi.getTweetsFromDroidconro(requestHeaderMap, NR_OF_TWEETS, USER_SCREEN_NAME, TWEET_MODE),
                                    BiFunction { tweetListOne: List<Tweet>, tweetListTwo: List<Tweet> ->
                                        val tweetList = tweetListTwo as ArrayList<Tweet>
                                        tweetList.addAll(tweetListOne)

                                        // A list of zero or one tweets is already in order, so the
                                        // sort is skipped.
                                        if (tweetList.size > 1) {
                                            tweetList.sortBy { DateUtils.stringToMillis(it.createdAt) }
                                        }
                                        tweetList
                                    })
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setupTweetAdapter(it)
                }, { t: Throwable? ->
                    Timber.tag(TWEETS_CALL_FAIL).d(t)
                    // Any error in the chain, including a failed token request, ends in the
                    // offline view.
                    showNoInternet()
                })
    }

    /**
     * Each click callback receives a URL string from the adapter and opens it with an ACTION_VIEW
     * intent.
     */
    private fun setupTweetAdapter(tweetList: List<Tweet>) {
        recyclerView.setHasFixedSize(true)
        twitterAdapter = TwitterAdapter(context!!, tweetList)

        twitterAdapter.onClick = { openTweet(it) }

        twitterAdapter.onClickProfile = { openUser(it) }

        recyclerView.adapter = twitterAdapter
        recyclerView.layoutManager = activity?.let { LinearLayoutManager(it) }

        hideLoading()
    }

    private fun openTweet(tweetUrl: String) {
        val uri: Uri = Uri.parse(tweetUrl)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = uri
        startActivity(intent)
    }

    private fun openUser(userUrl: String) {
        val uri: Uri = Uri.parse(userUrl)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = uri
        startActivity(intent)
    }

    private fun hideLoading() {
        // INVISIBLE keeps the indicator's layout space, while showNoInternet uses GONE to drop it
        // completely.
        tweetsLoading.visibility = View.INVISIBLE
        recyclerView.visibility = View.VISIBLE
    }

    private fun showLoading() {
        tweetsLoading.visibility = View.VISIBLE
        recyclerView.visibility = View.INVISIBLE
    }

    /**
     * Used both when no network is found at start and when the request chain fails.
     */
    private fun showNoInternet() {
        recyclerView.visibility = View.GONE
        noInternetDescription.visibility = View.VISIBLE
        noInternetImage.visibility = View.VISIBLE
        tweetsLoading.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Disposing drops a pending response so setupTweetAdapter does not touch views after they
        // are gone; while only stopped, the request goes on and fills the list for the return.
        disposable?.dispose()
    }
}

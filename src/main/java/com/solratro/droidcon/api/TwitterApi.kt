/*
 * Declares Retrofit calls to the Twitter API that return RxJava Flowables. Headers such as
 * authorization are passed on each call rather than set once on the client.
 */
package com.solratro.droidcon.api

import com.solratro.droidcon.utils.OAuthToken
import com.twitter.sdk.android.core.models.Search
import com.twitter.sdk.android.core.models.Tweet

import io.reactivex.Flowable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

interface TwitterApi {

    /**
     * The relative path resolves against BASE_URL to the oauth2/token path at the host root, and
     * the grant_type field is sent form-encoded.
     */
    @FormUrlEncoded
    @POST("oauth2/token")
    fun postCredentials(
            @HeaderMap headers: Map<String, String>,
            @Field("grant_type") grantType: String): Flowable<OAuthToken>

    /**
     * A leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL.
     */
    @GET("/1.1/search/tweets.json")
    fun getTweetsByHashtag(
            @HeaderMap headers: Map<String, String>,
            @Query("q") query: String,
            @Query("tweet_mode") tweet_mode: String): Flowable<Search>

    @GET("/1.1/statuses/user_timeline.json")
    fun getTweetsFromDroidconro(
            @HeaderMap headers: Map<String, String>,
            @Query("count") count: Int,
            @Query("screen_name") name: String,
            @Query("tweet_mode") tweet_mode: String): Flowable<List<Tweet>>

    companion object {
        const val BASE_URL = "https://api.twitter.com/"
    }
}

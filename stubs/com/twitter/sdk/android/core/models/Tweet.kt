// Stand-in for Twitter Kit's models, which no registry here serves: the Twitter API v1.1 JSON
// mapped through Gson. With tweet_mode=extended the API sends the text as full_text.
package com.twitter.sdk.android.core.models

import com.google.gson.annotations.SerializedName

class Tweet {
    @SerializedName("created_at")
    var createdAt: String = ""
    @SerializedName("id_str")
    var idStr: String = ""
    @SerializedName(value = "text", alternate = ["full_text"])
    var text: String = ""
    var user: User = User()
    /** Present on retweets only, null on other tweets. */
    @SerializedName("retweeted_status")
    var retweetedStatus: Tweet? = null
    @SerializedName("extended_entities")
    var extendedEntities: TweetEntities = TweetEntities()
}

class User {
    var id: Long = 0
    @SerializedName("screen_name")
    var screenName: String = ""
    @SerializedName("profile_image_url_https")
    var profileImageUrlHttps: String = ""
}

class TweetEntities {
    var media: List<MediaEntity> = ArrayList()
}

class MediaEntity {
    @SerializedName("media_url_https")
    var mediaUrlHttps: String = ""
}

class Search {
    @SerializedName("statuses")
    var tweets: List<Tweet> = ArrayList()
}

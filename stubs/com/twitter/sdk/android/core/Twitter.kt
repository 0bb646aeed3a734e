// Stand-in for Twitter Kit core, which no registry here serves. The app makes its own API calls
// through Retrofit and uses nothing that the kit sets up, so initialising it does nothing.
package com.twitter.sdk.android.core

import android.content.Context

object Twitter {
    @JvmStatic
    fun initialize(config: TwitterConfig) {}
}

class TwitterAuthConfig(consumerKey: String, consumerSecret: String)

class DefaultLogger(logLevel: Int)

class TwitterConfig private constructor() {

    /**
     * Each setter ignores its argument; build returns an empty config.
     */
    class Builder(context: Context?) {
        fun logger(logger: DefaultLogger) = this
        fun twitterAuthConfig(authConfig: TwitterAuthConfig) = this
        fun debug(debug: Boolean) = this
        fun build() = TwitterConfig()
    }
}

/*
 * Holds a token read by Gson and joins its type and value into one authorization string.
 */
package com.solratro.droidcon.utils

import com.google.gson.annotations.SerializedName

class OAuthToken(@SerializedName("access_token") private val accessToken: String,
                 @SerializedName("token_type") private val tokenType: String) {

    val authorization: String
        get() = "$tokenType $accessToken"
}

/*
 * Declares reading, writing and clearing of per-key favorite flags.
 */
package com.solratro.droidcon.utils

interface UserPreferences {
    fun getFavoriteState(key: String): Boolean
    fun setFavoriteState(key: String, state: Boolean)
    fun clear()
}

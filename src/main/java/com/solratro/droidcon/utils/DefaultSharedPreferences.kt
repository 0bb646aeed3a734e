/*
 * Stores favorite flags as booleans in the given SharedPreferences, keyed by the caller's string.
 */
package com.solratro.droidcon.utils

import android.content.SharedPreferences

class DefaultSharedPreferences(private val preferences: SharedPreferences) : UserPreferences {

    override fun getFavoriteState(key: String): Boolean {
        // Keys never written read as false.
        return preferences.getBoolean(key, false)
    }

    override fun setFavoriteState(key: String, state: Boolean) {
        preferences.edit().putBoolean(key, state).apply()
    }

    /**
     * Removes only the talks filter entry, so favorite flags stay.
     */
    override fun clear() {
        preferences.edit().remove(TALKS_FILTER).apply()
    }


    companion object {
        private const val TALKS_FILTER = "talksFilter"
    }
}

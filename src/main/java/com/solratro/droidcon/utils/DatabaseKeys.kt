/*
 * Holds the string keys used for sessions and speakers in the database.
 */
package com.solratro.droidcon.utils

interface DatabaseKeys {
    companion object {
        const val sessionsKey = "sessions"
        const val speakersKey = "speakers"
    }
}

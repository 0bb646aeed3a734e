// Stand-in for the Firebase Realtime Database client, which no registry here serves. It serves a
// database tree read from a JSON file: the system property firebase.database.file names it, else
// stubs/database.json. Listeners get their snapshots on the main thread, as the real client
// delivers them; an unreadable file reaches onCancelled.
package com.google.firebase.database

class FirebaseDatabase private constructor() {

    val reference = DatabaseReference()

    /** The tree is read from the file on every delivery, so there is nothing else to persist. */
    fun setPersistenceEnabled(enabled: Boolean) {}

    companion object {
        private val database by lazy { FirebaseDatabase() }

        @JvmStatic
        fun getInstance() = database
    }
}

// Stand-in for the Firebase Realtime Database reference: see FirebaseDatabase.kt.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonParser
import java.io.File

class DatabaseReference {

    private val valueListeners = mutableSetOf<ValueEventListener>()

    /** Every delivery reads the file anew, so the local copy is always in step. */
    fun keepSynced(keepSynced: Boolean) {}

    /** The listener stays until removed; a removed one gets no delivery that was still pending. */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        valueListeners.add(listener)
        // Unlike the real client, which calls again on each change, this delivers once; later file
        // edits reach only listeners added afterwards.
        deliver(listener) { listener in valueListeners }
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        deliver(listener) { true }
    }

    fun removeEventListener(listener: ValueEventListener) {
        valueListeners.remove(listener)
    }

    private fun deliver(listener: ValueEventListener, stillWanted: () -> Boolean) {
        Handler(Looper.getMainLooper()).post {
            if (!stillWanted()) return@post
            val root = try {
                JsonParser().parse(File(System.getProperty(FILE_PROPERTY, DEFAULT_FILE)).readText())
            } catch (e: Exception) {
                listener.onCancelled(DatabaseError(e.toString()))
                return@post
            }
            listener.onDataChange(DataSnapshot(root))
        }
    }

    companion object {
        const val FILE_PROPERTY = "firebase.database.file"
        private const val DEFAULT_FILE = "stubs/database.json"
    }
}

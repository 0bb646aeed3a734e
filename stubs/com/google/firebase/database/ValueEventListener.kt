// Stand-in for the Firebase Realtime Database listener: see FirebaseDatabase.kt.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)
    fun onCancelled(databaseError: DatabaseError)
}

/**
 * Carries only a message, without the real error's code.
 */
class DatabaseError(val message: String)

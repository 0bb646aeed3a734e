/*
 * Activity extensions: addFragment builds and commits one add transaction, and the two button
 * helpers switch the action bar's up arrow on or off.
 */
package com.solratro.droidcon.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Uses add, so fragments already in the container stay below the new one. fragmentTag names the
 * back stack entry.
 */
fun AppCompatActivity.addFragment(viewId: Int, fragment: Fragment, addToBackStack: Boolean = false, fragmentTag: String? = null) {
    val transaction = supportFragmentManager
        .beginTransaction()
        .add(viewId, fragment)
    // When addToBackStack is false, Back cannot undo the add. A null tag still records an unnamed
    // back stack entry.
    if (addToBackStack) transaction.addToBackStack(fragmentTag)
    transaction.commit()
}

/**
 * Does nothing when the activity has no support action bar.
 */
fun AppCompatActivity.showHomeBackButton() {
    this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
}

fun AppCompatActivity.hideHomeBackButton() {
    this.supportActionBar?.setDisplayHomeAsUpEnabled(false)
}

/*
 * Maps a session level label to a color from the app resources.
 */
package com.solratro.droidcon.utils

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import com.solratro.droidcon.R

object LevelColorUtils {

    fun getColorBySessionLevel(context: Context, talkLevel: String): Int? {
        // Labels must match exactly, case included. Any other label, an empty one too, gets
        // whiteColor, and the result is null only when context.resources is null.
        return when (talkLevel) {
            "Beginner" -> context.resources?.let { ResourcesCompat.getColor(it, R.color.ligtGreen, null) }
            "Beginner-Intermediate" -> context.resources?.let { ResourcesCompat.getColor(it, R.color.yellow, null) }
            "Intermediate" -> context.resources?.let { ResourcesCompat.getColor(it, R.color.orange, null) }
            "Intermediate-Advanced" -> context.resources?.let { ResourcesCompat.getColor(it, R.color.dark_orange, null) }
            "Advanced" -> context.resources?.let { ResourcesCompat.getColor(it, R.color.red, null) }
            else -> context.resources?.let { ResourcesCompat.getColor(it, R.color.whiteColor, null) }
        }
    }
}

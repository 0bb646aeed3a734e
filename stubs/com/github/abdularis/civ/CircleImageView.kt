// Stand-in for CircleImageView, which no registry here serves: an ImageView that shows its image
// clipped to a circle.
package com.github.abdularis.civ

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.widget.ImageView

/**
 * Lacking an AttributeSet constructor, it can't be inflated from XML, unlike the library view.
 */
class CircleImageView(context: Context?) : ImageView(context) {

    private val circle = Path()

    override fun onDraw(canvas: Canvas) {
        circle.reset()
        circle.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(circle)
        super.onDraw(canvas)
        canvas.restore()
    }
}

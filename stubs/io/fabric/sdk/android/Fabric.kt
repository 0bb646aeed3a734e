// Stand-in for Fabric, which no registry here serves. Crash reporting is a remote service: this
// only lets the app start, and sends nothing.
package io.fabric.sdk.android

import android.content.Context

open class Kit

object Fabric {
    @JvmStatic
    fun with(context: Context, vararg kits: Kit) = this
}

// Stand-in for the Crashlytics kit, which no registry here serves: see Fabric.kt.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()

/*
 * Base for the app's activities: it wraps every base context with CalligraphyContextWrapper, and
 * toolbar Up finishes the activity and returns true.
 */
package com.solratro.droidcon.view.activity

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

abstract class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onSupportNavigateUp() = true.also { finish() }

}

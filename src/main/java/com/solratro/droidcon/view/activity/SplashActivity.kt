package com.solratro.droidcon.view.activity

import android.content.Intent
import android.os.Handler

class SplashActivity : BaseActivity() {

    private val handler = Handler()

    override fun onStart() {
        super.onStart()
        // After one second the main screen opens and the splash finishes, so Back does not return
        // here. Leaving earlier cancels it, and a return starts the second anew.
        handler.postDelayed({
            val intent = Intent(this@SplashActivity, MainActivity::class.java)
            startActivity(intent)
            finish()
        }, SPLASH_DURATION)
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val SPLASH_DURATION = 1000L
    }
}

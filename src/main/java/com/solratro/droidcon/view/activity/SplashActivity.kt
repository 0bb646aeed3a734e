package com.solratro.droidcon.view.activity

import android.content.Intent
import android.os.Handler

class SplashActivity : BaseActivity() {

    override fun onStart() {
        super.onStart()
        // After one second the main screen opens and the splash finishes, so Back does not return
        // here.
        Handler().postDelayed({
            val intent = Intent(this@SplashActivity, MainActivity::class.java)
            startActivity(intent)
            finish()
        }, SPLASH_DURATION)
    }

    companion object {
        private const val SPLASH_DURATION = 1000L
    }
}

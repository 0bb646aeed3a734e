/*
 * Sets up process-wide services when the application starts: debug logging, crash reporting, a
 * default font and a disk-persistent database handle. onCreate fills the companion's lateinit
 * holders, so other code can read them only after it has run. getRetrofit builds HTTP clients on
 * demand.
 */
package com.solratro.droidcon

import android.app.Application

import com.crashlytics.android.Crashlytics
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.GsonBuilder

import io.fabric.sdk.android.Fabric

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

@Suppress("MemberVisibilityCanBePrivate")
class App : Application() {

    companion object {
        /**
         * Reading this before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var instance: App
            private set
        lateinit var firebaseDatabase: FirebaseDatabase
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        initTimber()
        initCrashlytics()
        initFonts()
        initFirebaseDatabase()
    }

    /**
     * Each call builds a new Gson and a new Retrofit. Retrofit rejects a baseUrl that does not end
     * with a slash.
     */
    fun getRetrofit(baseUrl: String): Retrofit {
        val gson = GsonBuilder()
                .setLenient()
                .create()
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    private fun initTimber() {
        Timber.plant(Timber.DebugTree())
    }

    private fun initCrashlytics() {
        Fabric.with(this, Crashlytics())
    }

    private fun initFirebaseDatabase() {
        // Persistence must be enabled before the database instance is used anywhere else, which is
        // why this runs at startup.
        firebaseDatabase = FirebaseDatabase.getInstance()
        firebaseDatabase.setPersistenceEnabled(true)
    }

    private fun initFonts() {
        CalligraphyConfig.initDefault(CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Montserrat-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build())
    }
}

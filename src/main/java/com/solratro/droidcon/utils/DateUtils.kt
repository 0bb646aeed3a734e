/*
 * Turns date strings in one fixed English pattern into short display text, and epoch values into
 * hour or date text. All methods go through four shared SimpleDateFormat instances, so their time
 * zones are shared state: secondsToDate leaves its formatter on UTC, while secondsToHour formats
 * with a UTC copy.
 */
package com.solratro.droidcon.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    /**
     * Input pattern for every parse; Locale.ENGLISH lets day and month names parse on any device
     * language.
     */
    private val API_DATE_FORMAT = SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH)
    private val BASIC_DATE_FORMAT = SimpleDateFormat("dd/M/yy", Locale.ENGLISH)
    private val HOUR_FORMAT = SimpleDateFormat("HH:mm", Locale.ENGLISH)
    private val DROIDCON_API_DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)

    fun convertApiDate(apiDate: String): String {
        val date = API_DATE_FORMAT.parse(apiDate)

        return BASIC_DATE_FORMAT.format(date)
    }

    fun getHour(apiDate: String): String {
        val date = API_DATE_FORMAT.parse(apiDate)
        return HOUR_FORMAT.format(date)
    }

    fun stringToMillis(apiDate: String): Long {
        val date = API_DATE_FORMAT.parse(apiDate)
        val dateInMilli = date.time

        // The result is how long ago the date was, in milliseconds, and it is negative for a
        // future date.
        return Date().time - dateInMilli
    }

    fun secondsToHour(dateInSeconds: Long): CharSequence {
        val date = Date(dateInSeconds)
        // A copy takes UTC, so getHour keeps formatting in the local time zone.
        val utcHourFormat = HOUR_FORMAT.clone() as SimpleDateFormat
        utcHourFormat.setTimeZone(TimeZone.getTimeZone("UTC"))
        return utcHourFormat.format(date)
    }

    fun secondsToDate(dateInSeconds: Long): CharSequence {
        val date = Date(dateInSeconds)
        DROIDCON_API_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"))
        return DROIDCON_API_DATE_FORMAT.format(date)
    }
}

/*
 * Holds one conference session as nullable properties, filled either by the full constructor or
 * one at a time, and orders sessions by start time.
 */
package com.solratro.droidcon.model

class Session : Comparable<Session> {

    var session_speakers: String? = null
    var session_level: String? = null
    var session_description: String? = null
    var post_title: String? = null
    var post_name: String? = null
    var ID: Int? = null
    var startTime: String? = null
    var endTime: String? = null
    var date: String? = null

    /**
     * Leaves every property null, for code that creates an instance first and sets its fields
     * afterwards.
     */
    constructor()

    /**
     * Arguments are positional and most share the type String?, so swapped arguments compile
     * without error.
     */
    constructor(
            session_speakers: String?,
            session_level: String?,
            session_description: String?,
            post_title: String?,
            post_name: String?,
            ID: Int?,
            startTime: String?,
            endTime: String?,
            date: String?) {
        this.session_speakers = session_speakers
        this.session_level = session_level
        this.session_description = session_description
        this.post_title = post_title
        this.post_name = post_name
        this.ID = ID
        this.startTime = startTime
        this.endTime = endTime
        this.date = date
    }

    /**
     * Start times are compared as strings, so "09:30" sorts before "10:00" only if all times share
     * one format. Sessions without a start time come first.
     */
    override fun compareTo(other: Session): Int = compareValues(this.startTime, other.startTime)
}

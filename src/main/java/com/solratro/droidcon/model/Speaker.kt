/*
 * Holds one speaker's data as 29 nullable properties, each settable after construction or all at
 * once through the second constructor. It is a plain class rather than a data class, so equality
 * and hashing use object identity, not property values.
 */
package com.solratro.droidcon.model

class Speaker {

    /**
     * Property names keep their snake_case spelling. A mapper that matches keys by property name
     * relies on these exact spellings, so renaming a property changes which input key fills it.
     */
    var comment_count: Int? = null
    var speaker_company: String? = null
    var speaker_position: String? = null
    var speaker_twitter: String? = null
    var speaker_linkedin: String? = null
    var speaker_image: String? = null
    var speaker_description: String? = null
    var post_title: String? = null
    var post_author: Int? = null
    var menu_order: Int? = null
    var pinged: String? = null
    var post_modified_gmt: String? = null
    var post_excerpt: String? = null
    var comment_status: String? = null
    var post_parent: Int? = null
    var post_mime_type: String? = null
    var post_content: String? = null
    var ping_status: String? = null
    var post_name: String? = null
    var post_date: String? = null
    var post_password: String? = null
    var guid: String? = null
    var to_ping: String? = null
    var post_modified: String? = null
    var post_type: String? = null
    /**
     * Spelled ID in capitals, unlike the others. It and the other Int? properties are null when no
     * value was supplied, not zero.
     */
    var ID: Int? = null
    var post_status: String? = null
    var post_content_filtered: String? = null
    var post_date_gmt: String? = null

    /**
     * Leaves every property null, so code can create an empty instance and fill properties one at
     * a time, as reflection-based mappers do.
     */
    constructor()

    /**
     * Parameters follow the property declaration order exactly, and most are String?, so passing
     * two strings in swapped positions compiles and silently stores each in the other property.
     */
    constructor(
            comment_count: Int?,
            speaker_company: String?,
            speaker_position: String?,
            speaker_twitter: String?,
            speaker_linkedin: String?,
            speaker_image: String?,
            speaker_description: String?,
            post_title: String?,
            post_author: Int?,
            menu_order: Int?,
            pinged: String?,
            post_modified_gmt: String?,
            post_excerpt: String?,
            comment_status: String?,
            post_parent: Int?,
            post_mime_type: String?,
            post_content: String?,
            ping_status: String?,
            post_name: String?,
            post_date: String?,
            post_password: String?,
            guid: String?,
            to_ping: String?,
            post_modified: String?,
            post_type: String?,
            ID: Int?,
            post_status: String?,
            post_content_filtered: String?,
            post_date_gmt: String?) {
        this.comment_count = comment_count
        this.speaker_company = speaker_company
        this.speaker_position = speaker_position
        this.speaker_twitter = speaker_twitter
        this.speaker_linkedin = speaker_linkedin
        this.speaker_image = speaker_image
        this.speaker_description = speaker_description
        this.post_title = post_title
        this.post_author = post_author
        this.menu_order = menu_order
        this.pinged = pinged
        this.post_modified_gmt = post_modified_gmt
        this.post_excerpt = post_excerpt
        this.comment_status = comment_status
        this.post_parent = post_parent
        this.post_mime_type = post_mime_type
        this.post_content = post_content
        this.ping_status = ping_status
        this.post_name = post_name
        this.post_date = post_date
        this.post_password = post_password
        this.guid = guid
        this.to_ping = to_ping
        this.post_modified = post_modified
        this.post_type = post_type
        this.ID = ID
        this.post_status = post_status
        this.post_content_filtered = post_content_filtered
        this.post_date_gmt = post_date_gmt
    }
}

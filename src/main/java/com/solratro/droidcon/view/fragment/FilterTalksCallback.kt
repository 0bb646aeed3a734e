package com.solratro.droidcon.view.fragment

import com.solratro.droidcon.model.TalksFilter

/***
 * Callback used by the FilterDialog to communicate the filters back
 */
interface FilterTalksCallback {
    /**
     * Receives the whole filter list, with each item's current checked state.
     */
    fun filterTalks(talkFilterList: List<TalksFilter>)
}

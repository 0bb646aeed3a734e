/*
 * Supplies the pages of a ViewPager: the page count comes from the constructor, and each position
 * becomes a new day TabFragment.
 */
package com.solratro.droidcon.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.solratro.droidcon.view.fragment.TabFragment

class PagerAdapter(fragmentManager: FragmentManager,
                   private val numOfTabs: Int) : FragmentStatePagerAdapter(fragmentManager){

    override fun getCount(): Int {
        return numOfTabs
    }

    /**
     * Only positions 0 and 1 map to days; with numOfTabs of 3, position 2 would show an empty
     * Fragment.
     */
    override fun getItem(position: Int): Fragment {
        return when(position){
            0 -> TabFragment.newInstance(TabFragment.FRIDAY)
            1 -> TabFragment.newInstance(TabFragment.SATURDAY)
            else -> Fragment()
        }
    }
}

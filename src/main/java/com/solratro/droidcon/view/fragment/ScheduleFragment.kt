/*
 * Hosts a tab bar with two day tabs above a ViewPager whose pages come from PagerAdapter. It keeps
 * the selected tab and the visible page in step in both directions. The page count given to the
 * adapter is read from the tab bar after the tabs are added, so tabs and pages stay matched.
 */
package com.solratro.droidcon.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.solratro.droidcon.R
import com.solratro.droidcon.view.adapter.PagerAdapter
import com.google.android.material.tabs.TabLayout

/**
 * ScheduleFragment is the fragment holding a horizontal ViewPager for the daily schedules.
 *
 */
class ScheduleFragment : Fragment() {

    companion object {
        const val FILTER_DIALOG_TAG = "filter"
        const val REQUEST_CODE = 1
    }

    /**
     * Built with childFragmentManager, so the pages are nested fragments owned by this fragment.
     */
    private lateinit var pagerAdapter: PagerAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.fragment_schedule, container, false)
        val tabLayout = rootView.findViewById<TabLayout>(R.id.tabLayout)
        // Tabs are added in this order, so position 0 is the first day and position 1 the second.
        tabLayout.addTab(tabLayout.newTab().setText("Friday"))
        tabLayout.addTab(tabLayout.newTab().setText("Saturday"))
        // Read after both tabs are added, so the adapter is given a count of 2.
        val tabCount = tabLayout.tabCount
        pagerAdapter = PagerAdapter(childFragmentManager, tabCount)
        rootView.findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        // Swiping between pages moves the tab indicator to the matching tab.
        rootView.findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        // Tapping a tab moves the pager to that position; for example, tapping the second tab
        // (position 1) sets currentItem to 1.
        tabLayout.addOnTabSelectedListener(object : TabLayout.ViewPagerOnTabSelectedListener(rootView.findViewById(R.id.viewPager)){
            override fun onTabSelected(tab: TabLayout.Tab) {
                rootView.findViewById<ViewPager>(R.id.viewPager).currentItem = tab.position
            }
        })
        return rootView
    }
}

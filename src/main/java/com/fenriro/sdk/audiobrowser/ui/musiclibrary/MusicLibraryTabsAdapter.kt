/*
 * Supplies ViewPager2 with fragments held in a list, where a page's position is its insertion
 * index. addFragment does not notify the adapter, so every page must be added before the adapter
 * is attached.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class MusicLibraryTabsAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fragmentManager, lifecycle) {
    private val fragmentList: MutableList<Fragment> = ArrayList()

    fun addFragment(fragment: Fragment) {
        fragmentList.add(fragment)
    }

    override fun createFragment(position: Int): Fragment {
        // It returns the stored instance rather than a new fragment, and an out-of-range position
        // throws IndexOutOfBoundsException.
        return fragmentList[position]
    }

    override fun getItemCount(): Int {
        return fragmentList.size
    }
}

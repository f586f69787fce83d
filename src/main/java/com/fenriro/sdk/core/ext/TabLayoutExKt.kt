/*
 * Registers one listener that reports only the position of the newly selected tab.
 */
package com.fenriro.sdk.core.ext

import com.google.android.material.tabs.TabLayout

fun TabLayout.doOnTabSelected(listener: (position: Int) -> Unit) {
    // Clearing first drops every earlier selection listener, including ones added elsewhere, so
    // repeated calls don't stack.
    clearOnTabSelectedListeners()
    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            listener.invoke(tab.position)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            // do nothing
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
            // do nothing
        }

    })
}

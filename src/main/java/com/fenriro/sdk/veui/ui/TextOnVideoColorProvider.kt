/*
 * A contract for text color resources: a default foreground color, the list of choices, and a
 * lookup that maps a color resource for foreground or background use.
 */
package com.fenriro.sdk.veui.ui

import androidx.annotation.ColorRes

internal interface TextOnVideoColorProvider {
    @get:ColorRes
    val defaultForegroundColorResource: Int

    @ColorRes
    fun findColorResource(@ColorRes colorRes: Int, isForForeground: Boolean): Int

    /**
     * @return list of resource identifiers
     */
    val textColorResourcesList: List<Int>
}

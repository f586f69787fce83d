/*
 * Gives each item half the spacing on every side and pads the RecyclerView by the same half, so
 * gaps between items and at the edges match. For example, with space 16 there are 8+8 between
 * items and 8+8 at the edges.
 */
package com.fenriro.sdk.core.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EqualGridSpacingDecoration(space: Int) : RecyclerView.ItemDecoration() {

    private val halfSpace = space / 2

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.paddingLeft != halfSpace) {
            parent.setPadding(halfSpace, halfSpace, halfSpace, halfSpace)
            parent.clipToPadding = false
        }
        outRect.top = halfSpace
        outRect.bottom = halfSpace
        outRect.left = halfSpace
        outRect.right = halfSpace
    }
}

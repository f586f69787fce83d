/*
 * Adds spacing around the items of a linear RecyclerView. The leading-edge offset goes only on the
 * first item, so neighbouring items are separated by a single gap rather than two.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * @param orientation values are copied from [RecyclerView] module
 */
internal class RecyclerViewLinearOffsetDecoration(
    private val offset: Offset,
    private val orientation: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        val itemPosition = parent.getChildAdapterPosition(view)
        when (orientation) {
            RecyclerView.VERTICAL -> {
                if (itemPosition == 0)
                    outRect.top = offset.top
                outRect.left = offset.left
            }
            RecyclerView.HORIZONTAL -> {
                if (itemPosition == 0)
                    outRect.left = offset.left
                outRect.top = offset.top
            }
            else -> {
                Log.w("OffsetDecoration", "Unknown orientation = $orientation")
                return
            }
        }
        // Right and bottom go on every item. With top and bottom of 8 in vertical mode, item 0
        // gets 8 above and 8 below, and later items get 8 below only.
        outRect.right = offset.right
        outRect.bottom = offset.bottom
    }
}

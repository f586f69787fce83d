/*
 * Gives every grid item half of each offset, so two touching items add up to the full gap. With
 * 16, there are 8 + 8 between items and 8 at the outer edges.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class RecyclerViewOffsetGridDecoration(
    private val offset: Offset
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        outRect.left = offset.left / 2
        outRect.top = offset.top / 2
        outRect.right = offset.right / 2
        outRect.bottom = offset.bottom / 2
    }
}

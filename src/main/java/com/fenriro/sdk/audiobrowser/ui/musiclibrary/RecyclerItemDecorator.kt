/*
 * Adds a horizontal margin to grid items: the first item in each row gets it on the left, and the
 * others get it on the right.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecyclerItemDecorator(private val margin: Int, private val columns: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        val pos = parent.getChildLayoutPosition(view)

        // With columns = 2, positions 0 and 2 get a left margin and 1 and 3 a right margin. A
        // columns value of 0 would throw.
        if (pos % columns == 0) {
            outRect.left = margin
        } else {
            outRect.right = margin
        }
    }
}

/*
 * Adds a left inset of auto_cut_recycler_start_spacing pixels to the first item of the theme list
 * only.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.veui.R

internal class AutoCutThemesRecyclerItemDecorator(context: Context) : RecyclerView.ItemDecoration() {
    private val startSpacing = context.resources.getDimensionPixelSize(R.dimen.auto_cut_recycler_start_spacing)
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // Views without an adapter position return -1 here and keep the default offsets.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = startSpacing
        }
    }
}

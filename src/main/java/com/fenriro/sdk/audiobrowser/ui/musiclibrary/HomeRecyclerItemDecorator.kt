/*
 * Adds spacing and dividers to a home list that mixes section headers with collection and genre
 * cells. getItemOffsets gives each collection or genre cell a margin on one side. The side depends
 * on the cell's position parity relative to the first cell of its type, and headers get a top
 * margin. onDrawOver draws the divider across the full width at the top of each visible
 * collections or genres header. Both steps read view types through the parent adapter, so it must
 * report the section types, and drawing needs a StaggeredGridLayoutManager.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.fenriro.sdk.audiobrowser.R

class HomeRecyclerItemDecorator(context: Context) : RecyclerView.ItemDecoration() {
    private var divider: Drawable = context.resources.getDrawable(R.drawable.music_library_home_divider_drawable, context.theme)
    private val extraSpacing = context.resources.getDimensionPixelSize(R.dimen.music_library_featured_recycler_margin)
    private val headerSpacing = context.resources.getDimensionPixelSize(R.dimen.music_library_featured_recycler_divider_margin)

    /**
     * Scans from position 0 and returns the first position whose view type matches, or -1 when
     * none does or no adapter is attached; it runs on every offset request, so its cost grows with
     * the item count.
     */
    private fun getFirstViewTypePosition(parent: RecyclerView, viewType: Int): Int {
        parent.adapter?.let { adapter ->
            var i = 0
            val size = adapter.itemCount
            while (i < size) {
                if (adapter.getItemViewType(i) == viewType) {
                    return i
                }
                i++
            }
        }
        return -1
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val viewType: Int = parent.adapter?.getItemViewType(position) ?: -1
        if (viewType == CollectionsAdapter.VIEW_TYPE_COLLECTION || viewType == GenresAdapter.VIEW_TYPE_GENRE) {
            // Apply offset amount for even and odd item position of each view type respectively
            if (position % 2 == getFirstViewTypePosition(parent, viewType) % 2) {
                outRect.left = extraSpacing
            } else {
                outRect.right = extraSpacing
            }
        }
        if (viewType == MusicLibraryHeaderAdapter.VIEW_TYPE_COLLECTIONS_HEADER
            || viewType == MusicLibraryHeaderAdapter.VIEW_TYPE_GENRES_HEADER
        ) {
            // Only the two header types listed here get this top margin; the popular header does
            // not.
            outRect.top = headerSpacing
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        // Canvas state is saved here and restored after the loop so that drawing leaves the canvas
        // as it was.
        c.save()
        // Unchecked cast: any other layout manager throws ClassCastException here.
        val layoutManager = parent.layoutManager as StaggeredGridLayoutManager

        // Each call fills one entry per span; only the first span's entry is used, and an empty
        // result falls back to 0.
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPositions(null).firstOrNull() ?: 0
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPositions(null).firstOrNull() ?: 0
        for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
            val viewType: Int = parent.adapter?.getItemViewType(i) ?: -1
            if (viewType == MusicLibraryHeaderAdapter.VIEW_TYPE_COLLECTIONS_HEADER
                || viewType == MusicLibraryHeaderAdapter.VIEW_TYPE_GENRES_HEADER
            ) {
                // Draw only for the list header view holders
                layoutManager.findViewByPosition(i)?.let { child ->
                    val dividerTop = child.top
                    // The divider's height is the drawable's intrinsic height, and its top edge
                    // sits on the header's top. Because this runs in onDrawOver, it is painted
                    // over the header's content.
                    val dividerBottom = dividerTop + divider.intrinsicHeight

                    divider.setBounds(0, dividerTop, parent.width, dividerBottom)
                    divider.draw(c)
                }
            }
        }
        c.restore()
    }
}

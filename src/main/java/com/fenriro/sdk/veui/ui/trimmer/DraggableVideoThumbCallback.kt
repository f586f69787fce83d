/*
 * Lets the user reorder items in a RecyclerView by long-press dragging them left or right, with
 * swiping turned off, and reports each step to an ActionCallback. When a drag starts, the dragged
 * position is marked selected. Each accepted swap is then passed to onItemMoved. clearView unmarks
 * the item at its final position. Dragging near an edge scrolls the list at a fixed speed rather
 * than accelerating.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

/**
 * Callback responsible for dragging of the items and appropriate scrolling.
 */
internal class DraggableVideoThumbCallback(
    private val actionCallback: ActionCallback
) : ItemTouchHelper.Callback() {

    companion object {
        /**
         * Pixels scrolled per frame toward the end of the list; scrolling toward the start uses
         * twice this value.
         */
        private const val SCROLL_SPEED = 10
    }

    override fun onSelectedChanged(holder: ViewHolder?, actionState: Int) {
        // The idle state comes with a null holder when a drag ends, so only the start of a drag
        // selects here; deselection is left to clearView.
        if ((actionState != ItemTouchHelper.ACTION_STATE_IDLE) && (holder != null)) {
            val position = holder.absoluteAdapterPosition
            actionCallback.changeSelection(position, true)
        }

        super.onSelectedChanged(holder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
        val endPosition = viewHolder.absoluteAdapterPosition
        actionCallback.changeSelection(endPosition, false)

        super.clearView(recyclerView, viewHolder)
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
        // Evaluated when ItemTouchHelper asks for flags, so returning 0 while dragging is not
        // allowed stops a new drag from starting.
        val dragFlags = if (actionCallback.isDraggingAllowed()) {
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        } else {
            0
        }

        val swipeFlags = 0
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(recyclerView: RecyclerView, source: ViewHolder, target: ViewHolder): Boolean {
        val from: Int = source.absoluteAdapterPosition
        val to: Int = target.absoluteAdapterPosition

        // A swap is accepted only between items of the same view type at different positions;
        // returning false leaves the dragged item where it is.
        val isSameVH = (source.itemViewType == target.itemViewType)
        val haveDifferentPositions = (from != to)

        val isMoved = isSameVH && haveDifferentPositions

        if (isMoved) {
            actionCallback.onItemMoved(from, to)
        }

        return isMoved
    }

    override fun onSwiped(viewHolder: ViewHolder, direction: Int) {
        // We do not want to support swiping.
    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun interpolateOutOfBoundsScroll(
        recyclerView: RecyclerView,
        viewSize: Int,
        viewSizeOutOfBounds: Int,
        totalSize: Int,
        msSinceStartScroll: Long
    ): Int {
        // If user drag and hold item and if it is reached out of the recycler view bounds
        // then list might scroll out of bound while dragging too.
        val direction = (viewSizeOutOfBounds > 0)
        // A positive out-of-bounds size (past the end) gives 10, and any other value gives -20;
        // elapsed time is ignored, so the speed stays constant.
        return if (direction) SCROLL_SPEED else -(SCROLL_SPEED * 2)
    }

    /**
     * Implemented by the owner of the list, which reorders its data, decides whether dragging is
     * allowed and tracks the selection highlight.
     */
    interface ActionCallback {
        fun onItemMoved(fromPosition: Int, toPosition: Int)
        fun isDraggingAllowed(): Boolean
        fun changeSelection(position: Int, selected: Boolean)
    }
}

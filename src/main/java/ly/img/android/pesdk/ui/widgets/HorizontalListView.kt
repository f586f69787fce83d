/*
 * Shows a horizontally laid-out list through a nested LinearLayoutManager subclass whose
 * layout-completed hook lets a scroll request wait for the first layout pass. Flings are scaled by
 * velocityMultiplier, and touches are dropped when they match the shared ignoredEvent time or use
 * more than one pointer. Scroll helpers look up an entity's position through a
 * DataSourceListAdapter, then either start a short fixed-duration smooth scroller (plain or
 * centring) or jump straight to the position. The adapter is set to an EmptyAdapter at
 * construction and again on detach, so the view starts with no items and lets go of the last real
 * adapter.
 */
package ly.img.android.pesdk.ui.widgets

import androidx.annotation.Keep as c
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.MainThread
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.min
import ly.img.android.pesdk.backend.views.abstracts.BrivaTixUiRecyclerView
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.adapter.EmptyAdapter
import ly.img.android.pesdk.ui.animators.LeftToRightAnimator

/**
 * The [HorizontalListView] is the base class for a horizontal [androidx.recyclerview.widget.RecyclerView].
 */
open class HorizontalListView @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyle: Int = 0
) : BrivaTixUiRecyclerView(context, set, defStyle) {

    /**
     * Helper class to centre a scrolling List.
     */
    @Suppress("KDocUnresolvedReference", "unused")
    class CenterSmoothScroller(context: Context?) : SmoothScroller(context) {
        /**
         * Returns the shift that puts the view's centre on the box's centre, ignoring
         * snapPreference. For a box 0..1000 and a view 100..300 the result is 500 - 200 = 300,
         * moving the view 300 px forward; integer division drops odd half-pixels.
         */
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            return (boxEnd - boxStart) / 2 + boxStart - ((viewEnd - viewStart) / 2 + viewStart)
        }
    }

    /**
     * Base SmoothScroller.
     *
     * @constructor Initialize the smoothScroller.
     */
    @Suppress("KDocUnresolvedReference")
    open class SmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        /**
         * Any distance of one pixel or more gets the same 60 ms, so the scroll timing does not
         * grow with distance; zero or negative distances get 5 ms.
         */
        override fun calculateTimeForScrolling(dx: Int): Int =
            if (dx < 1) 5 else 60
    }

    /**
     * Callback for a single layout pass, used by scrollItemToVisibleArea to retry once items
     * exist.
     */
    interface OnComplete {
        fun onLayoutCompleted(state: RecyclerView.State)
    }

    @Suppress("KDocUnresolvedReference")
    inner class LinearLayoutManager : androidx.recyclerview.widget.LinearLayoutManager {
        /**
         * Holds at most one callback; assigning a new one replaces any pending one.
         */
        var onComplete: OnComplete? =
            null

        constructor(context: Context?) : super(context)
        constructor(
            context: Context?,
            orientation: Int,
            reverseLayout: Boolean
        ) : super(context, orientation, reverseLayout)

        constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

        /**
         * The superclass runs first, so the callback sees finished layout state and can start
         * scrolling from it.
         */
        override fun onLayoutCompleted(state: RecyclerView.State) {
            super.onLayoutCompleted(state)
            onComplete?.onLayoutCompleted(state)
        }
    }

    /**
     * Multiplier for the horizontal scrolling velocity.
     */
    @Suppress("KDocUnresolvedReference")
    var velocityMultiplier = 0.5

    /**
     * Reference to internal LinearLayoutManager.
     * This should be used for layout operations.
     * Do not call methods implemented in ListView on this object directly.
     */
    @Suppress("KDocUnresolvedReference")
    val linearLayoutManager: LinearLayoutManager

    init {
        super.setAdapter(EmptyAdapter())

        // The animateItems attribute is read only when attributes were given and defaults to
        // false; the typed array is recycled right after the read.
        val animateItems = if (set != null) {
            val a = context.theme.obtainStyledAttributes(
                set,
                R.styleable.HorizontalListView, defStyle, 0
            )
            a.getBoolean(R.styleable.HorizontalListView_animateItems, false).also { a.recycle() }
        } else {
            false
        }

        // Built in init and assigned once, so every scroll helper below works on this same
        // manager.
        linearLayoutManager = LinearLayoutManager(context).also {
            it.orientation = RecyclerView.HORIZONTAL

            it.isItemPrefetchEnabled = true
            it.initialPrefetchItemCount = 0
        }
        // setLayoutManager is final in this class, so this constructor call cannot reach a
        // subclass override.
        setLayoutManager(linearLayoutManager)

        setAnimated(animateItems)
    }

    /**
     * Only horizontal velocity is scaled: with the default 0.5, a velocityX of 4001 becomes 2000
     * after truncation by toInt.
     */
    override fun fling(velocityX: Int, velocityY: Int): Boolean =
        super.fling((velocityX * velocityMultiplier).toInt(), velocityY)

    override fun onDetachedFromWindow() {
        // reset adapter to prevent memory leaks
        super.setAdapter(EmptyAdapter())
        super.onDetachedFromWindow()
    }

    /**
     * Reused on every layout pass instead of allocating new rectangles.
     */
    private val exclusionRects = listOf(Rect(), Rect())

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The left and right strips as wide as the system gesture insets are excluded from
            // system gestures. For a width of 1080 and a right inset of 40, the second rect spans
            // 1040..1080.
            val insets = rootView.rootWindowInsets.systemGestureInsets

            exclusionRects[0].set(0, 0, insets.left, height)
            exclusionRects[1].set(width - insets.right, 0, width, height)

            systemGestureExclusionRects = exclusionRects
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Short-circuit order means super.onTouchEvent only sees single-pointer events whose time
        // is not the ignored one.
        return ignoredEvent != e.eventTime && e.pointerCount == 1 && super.onTouchEvent(e)
    }

    /**
     * Set the current adapter.
     * The [HorizontalListView] specific [adapter] get be set manually.
     *
     * @see [BrivaTixUiRecyclerView.setAdapter]
     */
    open fun setAdapter(adapter: DataSourceListAdapter) {
        super.setAdapter(adapter)
    }

    /**
     * Unwrap a [RecyclerView.ViewHolder] and return the main [RecyclerView.ViewHolder]
     */
    open fun unwrapViewHolder(viewHolder: RecyclerView.ViewHolder?): RecyclerView.ViewHolder? {
        // Only a DataSourceListAdapter can unwrap; any other adapter gets the holder back
        // unchanged.
        return when (val adapter = adapter) {
            is DataSourceListAdapter -> adapter.unwrapViewHolder(viewHolder)
            else -> viewHolder
        }
    }

    open fun scrollItemToPositionWithOffset(
        entity: DataSourceInterface,
        offset: Int
    ) {
        // Does nothing unless the adapter is a DataSourceListAdapter; the found position is put at
        // the given pixel offset from the start.
        val adapter = adapter
        if (adapter is DataSourceListAdapter) {
            val position = adapter.getPosition(entity)
            this.linearLayoutManager.scrollToPositionWithOffset(position, offset)
        }
    }

    /**
     * Scroll to item position
     */
    @MainThread
    @JvmOverloads
    open fun scrollItemToVisibleArea(
        entity: DataSourceInterface,
        toMiddle: Boolean = false,
        smoothScroll: Boolean = true
    ) {
        val adapter = adapter
        if (adapter is DataSourceListAdapter) {

            // A negative last-visible position means nothing has been laid out yet, so the request
            // is deferred below.
            if (this.linearLayoutManager.findLastVisibleItemPosition() >= 0) {
                val listPosition = adapter.getPosition(entity)

                if (toMiddle)
                    smoothScrollToPosition(listPosition, true)
                else if (smoothScroll && childCount > 0) { // FOR HORIZONTAL-SCROLL
                    // Targets the item after the entity, clamped to the last index, so a following
                    // item comes into view too: entity 3 of 6 items targets 4, and entity 5
                    // targets min(6, 5) = 5.
                    smoothScrollToPosition(min(listPosition + 1, adapter.itemCount - 1))
                } else {
                    val targetItem = min(listPosition + 1, adapter.itemCount - 1)

                    val firstVisible: Int =
                        this.linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                    val lastVisible: Int =
                        this.linearLayoutManager.findLastCompletelyVisibleItemPosition()

                    // Jumps only when the target is not completely visible, then aligns it to the
                    // start edge.
                    if (firstVisible > targetItem || targetItem > lastVisible)
                        this.linearLayoutManager.scrollToPositionWithOffset(
                            targetItem,
                            0
                        )
                }
            } else {
                // retry once the first layout pass has been completed
                this.linearLayoutManager.onComplete = object : OnComplete {
                    // Runs the same request again with the original arguments, then clears the
                    // hook so it does not fire on later layouts.
                    override fun onLayoutCompleted(state: RecyclerView.State) {
                        scrollItemToVisibleArea(entity, toMiddle, smoothScroll)
                        this@HorizontalListView.linearLayoutManager.onComplete = null
                    }
                }
            }
        }
    }

    /**
     * Scroll to item position
     */
    override fun smoothScrollToPosition(position: Int) {
        // The single-argument form always uses the plain, non-centring scroller.
        smoothScrollToPosition(position, false)
    }

    /**
     * Scroll to item position
     */
    open fun smoothScrollToPosition(position: Int, centered: Boolean) {
        // A new scroller is made for each call; scrolling happens only if a layout manager is set.
        val scroller: RecyclerView.SmoothScroller =
            if (centered) CenterSmoothScroller(context) else SmoothScroller(context)
        scroller.targetPosition = position
        layoutManager?.startSmoothScroll(scroller)
    }

    /**
     * Enable or disable animation of added or removed items.
     */
    fun setAnimated(animated: Boolean) =
        if (animated) setFolderAnimator()
        else setItemAnimator(null)

    /**
     * Sets the default folder animator.
     */
    fun setFolderAnimator() {
        // Adds, moves and removes take 300 ms, while changes are applied with no animation.
        itemAnimator = LeftToRightAnimator().also {
            it.addDuration = 300
            it.changeDuration = 0
            it.moveDuration = 300
            it.removeDuration = 300
        }
    }

    @c
    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        super.setAdapter(adapter)
    }

    final override fun setLayoutManager(layout: RecyclerView.LayoutManager?) {
        super.setLayoutManager(layout)
    }

    /**
     * Shared by all instances; the default of -1 matches no touch event's time.
     */
    companion object {
        /**
         * Event time of a [MotionEvent] that should not be handled by this view.
         */
        @JvmField
        var ignoredEvent: Long = -1L
    }
}

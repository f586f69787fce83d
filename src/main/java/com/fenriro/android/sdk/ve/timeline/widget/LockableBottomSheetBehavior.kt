/*
 * Wraps Material's BottomSheetBehavior so that one public flag decides whether the sheet reacts to
 * the user. Each touch and nested-scroll callback passes to the base class only while
 * interactionEnabled is true, and otherwise reports the event as unhandled. The flag starts false,
 * so a new sheet stays locked until a caller enables it. setState is not overridden, so code can
 * still expand or collapse a locked sheet.
 */
package com.fenriro.android.sdk.ve.timeline.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior

class LockableBottomSheetBehavior<V : View> : BottomSheetBehavior<V> {

    // When false, all touch and nested scroll events are ignored by the sheet
    @JvmField
    var interactionEnabled = false

    @Suppress("UNUSED")
    constructor() : super()

    /**
     * CoordinatorLayout calls this two-argument constructor by reflection when a layout names the
     * behavior in layout_behavior, so the signature must stay as it is.
     */
    @Suppress("UNUSED")
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        // Returning false means the sheet never captures the touch stream for dragging.
        return if (interactionEnabled) {
            super.onInterceptTouchEvent(parent, child, event)
        } else {
            false
        }
    }

    override fun onNestedPreFling(
        coordinatorLayout: CoordinatorLayout,
        child: V, target: View,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // False reports the fling as not consumed, so the scrolling child flings and the sheet
        // does not settle.
        return if (interactionEnabled) {
            super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)
        } else {
            false
        }
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        // When super is skipped, consumed stays untouched, so the child keeps the whole dy and the
        // sheet does not move.
        if (interactionEnabled) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        }
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Declining here means CoordinatorLayout withholds the later nested callbacks for this
        // gesture from the behavior. The checks in those callbacks also cover the flag changing
        // during a gesture.
        return if (interactionEnabled) {
            super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
        } else {
            false
        }
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, type: Int) {
        if (interactionEnabled) {
            super.onStopNestedScroll(coordinatorLayout, child, target, type)
        }
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        // Mirrors onInterceptTouchEvent, so events delivered straight to the behavior are dropped
        // as well.
        return if (interactionEnabled) {
            super.onTouchEvent(parent, child, event)
        } else {
            false
        }
    }
}

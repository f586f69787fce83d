/*
 * Reports a click on ACTION_UP when no tracked pointer in the gesture moved past MOVE_THRESHOLD on
 * either axis from where it went down. ACTION_DOWN resets the state and stores the start of
 * pointer index 0. ACTION_POINTER_DOWN stores the start of each extra pointer by id, and every
 * ACTION_MOVE compares current positions with those starts.
 */
package com.fenriro.sdk.veui.ui.widget.gestures

import android.view.MotionEvent
import kotlin.math.abs

internal class ClickGestureDetector(private val callback: ActionCallback) : AbstractGestureDetector() {

    /**
     * Once true, it stays true until the next ACTION_DOWN, so a finger that moves away and comes
     * back still blocks the click.
     */
    private var isPositionChanged = false
    private var initialX = 0f
    private var initialY = 0f
    private val extraPointerStarts = HashMap<Int, Pair<Float, Float>>()

    interface ActionCallback {
        fun onClick()
    }

    private fun onFirstPointerDown(event: MotionEvent) {
        isPositionChanged = false
        initialX = event.x
        initialY = event.y
        extraPointerStarts.clear()
    }

    private fun onExtraPointerDown(event: MotionEvent) {
        val index = event.actionIndex
        extraPointerStarts[event.getPointerId(index)] = event.getX(index) to event.getY(index)
    }

    private fun onPointerMove(event: MotionEvent) {
        // Example: a start of (100, 100) and a position of (103, 106) give a y offset of 6, which
        // is greater than 5, so the gesture no longer counts as a click.
        if (abs(event.x - initialX) > MOVE_THRESHOLD || abs(event.y - initialY) > MOVE_THRESHOLD) {
            isPositionChanged = true
        }
        for (i in 0 until event.pointerCount) {
            // Pointers with no stored start are skipped, including the primary pointer, which is
            // checked above.
            val start = extraPointerStarts[event.getPointerId(i)] ?: continue
            if (abs(event.getX(i) - start.first) > MOVE_THRESHOLD || abs(event.getY(i) - start.second) > MOVE_THRESHOLD) {
                isPositionChanged = true
            }
        }
    }

    private fun onPointerUp() {
        if (!isPositionChanged) {
            callback.onClick()
        }
    }

    override fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> onFirstPointerDown(event)
            MotionEvent.ACTION_POINTER_DOWN -> onExtraPointerDown(event)
            MotionEvent.ACTION_MOVE -> onPointerMove(event)
            MotionEvent.ACTION_UP -> onPointerUp()
        }
    }
}

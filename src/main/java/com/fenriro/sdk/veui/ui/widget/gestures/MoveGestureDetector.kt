/*
 * Turns the movement of one pointer into offsets from where it started. ACTION_DOWN stores the
 * start and id of pointer index 0, and ACTION_MOVE reports the offset once it passes
 * MOVE_THRESHOLD. ACTION_POINTER_UP hands tracking to a remaining pointer, and ACTION_UP or
 * ACTION_CANCEL resets the state.
 */
package com.fenriro.sdk.veui.ui.widget.gestures

import android.view.MotionEvent
import kotlin.math.abs

internal class MoveGestureDetector(private val callback: ActionCallback) :
    AbstractGestureDetector() {
    interface ActionCallback {
        fun onMove(dx: Float, dy: Float, rawX: Float, rawY: Float)
    }

    private var initialX = 0f
    private var initialY = 0f
    private var activePointerId: Int = -1

    private fun onFirstPointerDown(event: MotionEvent) {
        initialX = event.x
        initialY = event.y
        activePointerId = event.getPointerId(0)
    }

    private fun onPointerMove(event: MotionEvent) {
        val moveIndex = event.findPointerIndex(activePointerId)
        if (moveIndex != -1) {
            val x1: Float = event.getX(moveIndex)
            val y1: Float = event.getY(moveIndex)
            val moveX = x1 - initialX
            val moveY = y1 - initialY

            // Once past the threshold, isInProgress stays true until reset, so later moves are
            // reported even inside the threshold. dx and dy are totals from the start: a start of
            // (10, 10) and a position of (18, 12) give onMove(8, 2, ...).
            if (isInProgress || abs(moveX) > MOVE_THRESHOLD || abs(moveY) > MOVE_THRESHOLD) {
                isInProgress = true
                callback.onMove(moveX, moveY, event.rawX, event.rawY)
            }
        }
    }

    private fun onPointerUp(event: MotionEvent) {
        // Passing -1 excludes only the lifted index, whichever pointer lifted. The lowest
        // remaining index takes over, and later offsets are measured from its current position.
        val newActivePointerIndex = findNewActivePointerIndex(event, -1, event.actionIndex)
        if (newActivePointerIndex >= 0) {
            // Choose a new active pointer and adjust accordingly.
            initialX = event.getX(newActivePointerIndex)
            initialY = event.getY(newActivePointerIndex)
            activePointerId = event.getPointerId(newActivePointerIndex)
        }
    }

    override fun reset() {
        super.reset()
        activePointerId = -1
        initialX = 0f
        initialY = 0f
    }

    override fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> onFirstPointerDown(event)
            MotionEvent.ACTION_POINTER_UP -> onPointerUp(event)
            MotionEvent.ACTION_MOVE -> onPointerMove(event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> reset()
        }
    }
}

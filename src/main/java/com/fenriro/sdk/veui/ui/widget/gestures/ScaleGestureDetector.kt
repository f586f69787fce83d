/*
 * Turns pinches into scale factors sent to a callback as start, scale and end notifications.
 * onTouchEvent sorts each event by its masked action. ACTION_DOWN and any action not listed, such
 * as ACTION_UP, go on to the base detector. Pointer down, pointer up, move and cancel are handled
 * here, and they reach the base class only where a handler forwards the event. The scale is the
 * current distance between the two tracked pointers divided by their distance in previousEvent, a
 * copy taken when the gesture starts or restarts, so it grows from that start rather than from the
 * last move. currentEvent and previousEvent are owned copies, recycled before each replacement and
 * on reset.
 */
package com.fenriro.sdk.veui.ui.widget.gestures

import android.view.MotionEvent
import kotlin.math.hypot

internal class ScaleGestureDetector(
    private val callback: ActionCallback,
) : AbstractGestureDetector() {

    private var currentEvent: MotionEvent? = null
    /**
     * Baseline copy. It is replaced only on gesture start, restart or pointer retargeting, never
     * on a move.
     */
    private var previousEvent: MotionEvent? = null

    private var currentScale = 0.0f
    /**
     * Holds the last value passed to onScale, so unchanged ratios are not reported again.
     */
    private var previousScale = 0.0f

    override fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Start listen for a new gesture
                reset()
            }
            // A pointer joining while a gesture runs restarts it; otherwise this pointer begins
            // the gesture.
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (isInProgress) {
                    onSecondPointerDown(event)
                } else {
                    onFirstPointerDown(event)
                }
                return
            }
            MotionEvent.ACTION_POINTER_UP -> {
                if (isInProgress) {
                    onSecondPointerUp(event)
                }
                return
            }
            MotionEvent.ACTION_MOVE -> {
                if (isInProgress) {
                    onPointerMove(event)
                }
                return
            }
            MotionEvent.ACTION_CANCEL -> {
                if (isInProgress) {
                    onGestureComplete()
                }
                return
            }
        }
        // Reached only by ACTION_DOWN after reset, and by actions this when does not list.
        super.onTouchEvent(event)
    }

    /**
     * The baseline and the first evaluation use the same event, so the starting ratio is 1, e.g.
     * 120 px / 120 px. evaluateScale runs after the base detector has seen the event, so it uses
     * the pointer ids that the base detector updated.
     */
    private fun onFirstPointerDown(event: MotionEvent) {
        // Record the very first pointer DOWN event
        previousEvent?.recycle()
        previousEvent = MotionEvent.obtain(event)

        // Let the base detector track the active pointers
        super.onTouchEvent(event)

        // Trigger an action start
        evaluateScale(event)
        callback.onStart()
    }

    /**
     * Ends the current gesture and starts a new one with the baseline moved to this event, so the
     * reported scale starts again from 1 instead of jumping.
     */
    private fun onSecondPointerDown(event: MotionEvent) {
        // Stop the ongoing gesture
        callback.onEnd()

        // Start listen to the second pointer
        super.onTouchEvent(event)

        // Think of it as the first pointer DOWN event
        previousEvent?.recycle()
        previousEvent = MotionEvent.obtain(event)

        // Start-up a new gesture with previously determined active pointers and their coordinates
        evaluateScale(event)

        // Trigger an action start
        callback.onStart()
    }

    /**
     * With more than two pointers down, the lifted tracked pointer is swapped for another finger
     * and the gesture restarts with a new baseline. When no replacement is found, or only two
     * pointers were down, the gesture ends and the detector resets, keeping the surviving finger
     * in activePointerIdFirst.
     */
    private fun onSecondPointerUp(event: MotionEvent) {
        val pointerCount = event.pointerCount
        val actionIndex = event.actionIndex
        val actionPointerId = event.getPointerId(actionIndex)

        val activePointerId = activePointerIdFirst
        var gestureCompleted = false

        if (pointerCount > 2) {
            // Re-target the active pointer to another finger in case a user has added many fingers
            val isFirstPointer = actionPointerId == activePointerId
            val newActivePointerId = if (isFirstPointer) activePointerIdSecond else activePointerIdFirst
            val newActivePointerIndex = findNewActivePointerIndex(event, newActivePointerId, actionIndex)
            // A negative index means no replacement pointer exists, which is handled as the end of
            // the gesture.
            if (newActivePointerIndex >= 0) {
                // Restart gesture
                callback.onEnd()

                val newActivePointerId2 = event.getPointerId(newActivePointerIndex)
                if (isFirstPointer) {
                    activePointerIdFirst = newActivePointerId2
                } else {
                    activePointerIdSecond = newActivePointerId2
                }
                isFirstPointerActiveRecently = isFirstPointer

                callback.onStart()
                isInProgress = true
            } else {
                gestureCompleted = true
            }

            previousEvent?.recycle()
            previousEvent = MotionEvent.obtain(event)
            evaluateScale(event)
        } else {
            gestureCompleted = true
        }

        if (gestureCompleted) {
            // No pointer left to continue with, stop gesture and return to the initial state

            evaluateScale(event)

            // Keeps the id of the finger that stays down, e.g. tracked ids 0 and 1 with 0 lifted
            // gives 1. It is assigned after reset so that reset does not clear it.
            val pointerIdToUse = if (actionPointerId == activePointerId) {
                activePointerIdSecond
            } else {
                activePointerIdFirst
            }

            callback.onEnd()
            reset()
            activePointerIdFirst = pointerIdToUse
            isFirstPointerActiveRecently = true
        }
    }

    private fun onGestureComplete() {
        callback.onEnd()
        reset()
    }

    private fun onPointerMove(event: MotionEvent) {
        evaluateScale(event)
        // previousScale is zeroed on reset, so the first move after a fresh start reports even a
        // ratio of exactly 1.0.
        if (currentScale != previousScale) {
            callback.onScale(currentScale)
            previousScale = currentScale
        }
    }

    /**
     * Ratio of the pointer distances, e.g. fingers 100 px apart at the baseline and 150 px now
     * give 1.5. A zero baseline distance gives Infinity, or NaN if the current distance is also
     * zero.
     */
    private fun evaluateScale(event: MotionEvent) {
        currentEvent?.recycle()
        currentEvent = MotionEvent.obtain(event)

        // Without a baseline, currentScale keeps its previous value.
        val previous = previousEvent ?: return

        val previousFirst = previous.findPointerIndex(activePointerIdFirst)
        val previousSecond = previous.findPointerIndex(activePointerIdSecond)

        val currentFirst = event.findPointerIndex(activePointerIdFirst)
        val currentSecond = event.findPointerIndex(activePointerIdSecond)

        val previousFirstX = previous.getX(previousFirst)
        val previousFirstY = previous.getY(previousFirst)
        val previousSecondX = previous.getX(previousSecond)
        val previousSecondY = previous.getY(previousSecond)

        val currentFirstX = event.getX(currentFirst)
        val currentFirstY = event.getY(currentFirst)
        val currentSecondX = event.getX(currentSecond)
        val currentSecondY = event.getY(currentSecond)

        currentScale = hypot(
            currentSecondX - currentFirstX,
            currentSecondY - currentFirstY
        ) / hypot(
            previousSecondX - previousFirstX,
            previousSecondY - previousFirstY
        )
    }

    override fun reset() {
        super.reset()
        currentEvent?.recycle()
        previousEvent?.recycle()
        currentEvent = null
        previousEvent = null

        currentScale = 0.0f
        previousScale = 0.0f
    }

    /**
     * Every method has an empty default, so an implementer overrides only the events it needs.
     */
    interface ActionCallback {
        fun onStart() {}

        fun onScale(scaleFactor: Float) {}

        fun onEnd() {}
    }

}

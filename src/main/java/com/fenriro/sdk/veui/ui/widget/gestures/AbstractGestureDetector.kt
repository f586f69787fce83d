/*
 * Tracks the ids of two pointers across a stream of MotionEvents so that subclasses can follow a
 * two-finger gesture. ACTION_DOWN records the first id. The first ACTION_POINTER_DOWN records the
 * second id and sets isInProgress. Any later ACTION_POINTER_DOWN keeps one pointer of the pair and
 * makes the new pointer second. ACTION_UP and ACTION_CANCEL clear the state, and subclasses read
 * and write these fields directly.
 */
package com.fenriro.sdk.veui.ui.widget.gestures

import android.view.MotionEvent
import androidx.annotation.CallSuper

/**
 * Abstract touch-event pointer storage for gesture detectors.
 *
 * It controls 2 pointers.
 */
internal abstract class AbstractGestureDetector {
    companion object {
        @JvmStatic
        val MOVE_THRESHOLD = 5
    }

    /**
     * Both fields hold pointer ids, not indexes; -1 means unset, which is the value reset
     * restores.
     */
    var activePointerIdFirst = -1

    var activePointerIdSecond = -1

    var isInProgress = false

    /**
     * Flag choosing which pointer is kept as the first one when another pointer goes down during a gesture:
     * if set then [activePointerIdFirst] is kept, otherwise [activePointerIdSecond]
     */
    var isFirstPointerActiveRecently = false

    private fun onFirstPointerDown(event: MotionEvent) {
        activePointerIdFirst = event.getPointerId(0)
        isFirstPointerActiveRecently = true
    }

    private fun onSecondPointerDown(event: MotionEvent) {
        val pointerIndex = event.findPointerIndex(activePointerIdFirst)
        val actionIndex = event.actionIndex
        activePointerIdSecond = event.getPointerId(actionIndex)

        // If the first pointer is gone, or is the one just added, the lowest index other than the
        // first pointer's own index becomes first.
        if (pointerIndex < 0 || pointerIndex == actionIndex) {
            activePointerIdFirst = event.getPointerId(
                findNewActivePointerIndex(
                    event,
                    activePointerIdFirst,
                    -1
                )
            )
        }
        isFirstPointerActiveRecently = false
        isInProgress = true
    }

    private fun rearrangePointers(event: MotionEvent) {
        val pointerIdFirst = activePointerIdFirst
        val pointerIdSecond = activePointerIdSecond
        reset()
        // The flag decides which pointer of the old pair survives. After ACTION_DOWN and then one
        // ACTION_POINTER_DOWN the flag is false, so the old second pointer stays and becomes
        // first.
        activePointerIdFirst = if (isFirstPointerActiveRecently) {
            pointerIdFirst
        } else {
            pointerIdSecond
        }
        activePointerIdSecond = event.getPointerId(event.actionIndex)
        isFirstPointerActiveRecently = false
        if (event.findPointerIndex(activePointerIdFirst) < 0 || activePointerIdFirst == activePointerIdSecond) {
            activePointerIdFirst = event.getPointerId(
                findNewActivePointerIndex(
                    event,
                    activePointerIdSecond,
                    -1
                )
            )
        }
        isInProgress = true
    }

    /**
     * Find the first pointer index that is neither [removedPointerIndex] nor the index of [otherActiveId].
     * @return index on success, -1 on fail
     */
    fun findNewActivePointerIndex(event: MotionEvent, otherActiveId: Int, removedPointerIndex: Int): Int {
        val pointerCount = event.pointerCount
        val pointerIndex = event.findPointerIndex(otherActiveId)
        // Example: with three pointers, otherActiveId at index 1 and removedPointerIndex 0, the
        // loop returns 2.
        for (i in 0 until pointerCount) {
            if (i != removedPointerIndex && i != pointerIndex) {
                return i
            }
        }
        return -1
    }


    @CallSuper
    open fun reset() {
        isInProgress = false
        activePointerIdFirst = -1
        activePointerIdSecond = -1
    }

    open fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> onFirstPointerDown(event)
            MotionEvent.ACTION_POINTER_DOWN -> if (isInProgress) {
                rearrangePointers(event)
            } else {
                onSecondPointerDown(event)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> reset()
        }
    }
}

/*
 * Measures, in degrees, how far the line between two pointers has turned since the pair formed.
 * The base class picks the two pointer ids. A pointer going down or up sends onEnd, rebuilds the
 * pair and its starting vector, and sends onStart, so each onRotate value is measured from the
 * latest start. ACTION_DOWN, ACTION_UP and other unlisted actions go straight to the base, and
 * moves are handled only while a pair is in progress.
 */
package com.fenriro.sdk.veui.ui.widget.gestures

import android.view.MotionEvent
import kotlin.math.atan2

internal class RotateGestureDetector(private val callback: ActionCallback) : AbstractGestureDetector() {
    interface ActionCallback {
        fun onStart() {}
        fun onEnd() {}
        fun onRotate(rotation: Float) {}
    }

    class Vector(
        private var x: Float = 0f,
        private var y: Float = 0f
    ) {
        fun set(x: Float, y: Float) {
            this.x = x
            this.y = y
        }

        fun normalize() {
            val length = Math.sqrt((x * x + y * y).toDouble()).toFloat()
            x /= length
            y /= length
        }

        companion object {

            /**
             * Both vectors are normalized in place before the atan2 difference is taken. The
             * result is not wrapped, so it lies between -360 and 360; a start of (1, 0) and a
             * current vector of (0, 1) give 90.
             */
            fun getAngle(first: Vector, second: Vector): Float {
                first.normalize()
                second.normalize()
                val radian = atan2(second.y, second.x) - atan2(first.y, first.x)

                // radians to degrees
                return (radian * 57.29577951308232).toFloat()
            }
        }
    }

    /**
     * Last angle passed to onRotate; an equal angle is not reported again.
     */
    private var previousRotation = 0f
    private val previousVector = Vector()
    private val currentVector = Vector()

    private fun onFirstPointerDown(event: MotionEvent) {
        // The base sees ACTION_POINTER_DOWN with no gesture in progress, so it stores the second
        // id and sets isInProgress before the start vector is read.
        super.onTouchEvent(event)
        setVector(event, true)
        callback.onStart()
    }

    private fun onGestureComplete() {
        callback.onEnd()
        reset()
    }

    private fun onPointerMove(event: MotionEvent) {
        setVector(event, false)
        val rotation = Vector.getAngle(previousVector, currentVector)
        if (rotation != previousRotation) {
            previousRotation = rotation
            callback.onRotate(rotation)
        }
    }

    private fun onSecondPointerDown(event: MotionEvent) {
        callback.onEnd()
        // The base rearranges the pair here, keeping one old pointer and making the new one
        // second.
        super.onTouchEvent(event)
        setVector(event, true)
        callback.onStart()
    }

    private fun onSecondPointerUp(event: MotionEvent) {
        var requireGestureReset = true
        val pointerCount = event.pointerCount
        val actionIndex = event.actionIndex
        val pointerId: Int = event.getPointerId(actionIndex)

        // With more than two pointers down, the lifted active pointer is replaced by the lowest
        // index that is neither the lifted one nor the other active pointer. The gesture then
        // restarts from the new pair.
        if (pointerCount > 2) {
            val isFirstPointerUp = pointerId == activePointerIdFirst
            val newIndex: Int = findNewActivePointerIndex(
                event,
                if (isFirstPointerUp) activePointerIdSecond else activePointerIdFirst,
                actionIndex
            )
            if (newIndex >= 0) {
                requireGestureReset = false
                callback.onEnd()
                val newPointerId = event.getPointerId(newIndex)
                if (isFirstPointerUp) {
                    activePointerIdFirst = newPointerId
                } else {
                    activePointerIdSecond = newPointerId
                }
                isFirstPointerActiveRecently = isFirstPointerUp
                callback.onStart()
                isInProgress = true
            }
            setVector(event, true)
        }

        // Otherwise the gesture ends. The pointer still down, whose id gestureActiveIndex holds,
        // is kept as first with the flag set, so the next ACTION_POINTER_DOWN pairs with it
        // through the base.
        if (requireGestureReset) {
            setVector(event, true)
            val gestureActiveIndex =
                if (pointerId == activePointerIdFirst) activePointerIdSecond else activePointerIdFirst
            callback.onEnd()
            reset()
            activePointerIdFirst = gestureActiveIndex
            isFirstPointerActiveRecently = true
        }
    }

    private fun setVector(event: MotionEvent, isStartStage: Boolean) {
        val indexFirstPointer = event.findPointerIndex(activePointerIdFirst)
        val indexSecondPointer = event.findPointerIndex(activePointerIdSecond)
        val x0 = event.getX(indexFirstPointer)
        val y0 = event.getY(indexFirstPointer)
        val x1 = event.getX(indexSecondPointer)
        val y1 = event.getY(indexSecondPointer)
        // The start stage writes previousVector, the reference angle; other stages write
        // currentVector.
        val vector = if (isStartStage) previousVector else currentVector
        vector.set(x1 - x0, y1 - y0)
    }

    override fun reset() {
        super.reset()
        previousRotation = 0f
        previousVector.set(0f, 0f)
        currentVector.set(0f, 0f)
    }

    override fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> if (isInProgress) {
                onSecondPointerDown(event)
            } else {
                onFirstPointerDown(event)
            }
            MotionEvent.ACTION_MOVE -> if (isInProgress) {
                onPointerMove(event)
            }
            MotionEvent.ACTION_POINTER_UP -> if (isInProgress) {
                onSecondPointerUp(event)
            }
            MotionEvent.ACTION_CANCEL -> if (isInProgress) {
                onGestureComplete()
            }
            else -> super.onTouchEvent(event)
        }
    }
}

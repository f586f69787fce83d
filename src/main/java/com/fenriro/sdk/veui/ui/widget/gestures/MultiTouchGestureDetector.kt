/*
 * Feeds each touch event to the enabled rotate, scale, click and move detectors, in that order,
 * and forwards their results to one ActionCallback. Scale, move and rotate results also set
 * isChanged. After the detectors run, their combined state decides the overall start and end.
 * onStart fires once when some detector is in progress and a change has been reported, and onEnd
 * fires once every detector is idle again.
 */
package com.fenriro.sdk.veui.ui.widget.gestures

import android.view.MotionEvent

/**
 * Detect touch gesture events at View by combining [ScaleGestureDetector], [MoveGestureDetector], [RotateGestureDetector]
 * and [ClickGestureDetector]. For gesture start/stop detection prefer using [ActionCallback.onStart] and [ActionCallback.onEnd] methods
 */
internal class MultiTouchGestureDetector(
    private val callback: ActionCallback,
    private val config: ActionConfig = ActionConfig()
) {
    data class ActionConfig(
        val scaleEnabled: Boolean = true,
        val moveEnabled: Boolean = true,
        val rotationEnabled: Boolean = true,
        val clickEnabled: Boolean = true
    )

    /**
     * Receiver of gesture events.
     * All methods do nothing by default.
     */
    interface ActionCallback {
        fun onMove(dx: Float, dy: Float, holdingX: Float, holdingY: Float) = Unit

        fun onScale(scaleFactor: Float) = Unit

        fun onRotate(rotation: Float) = Unit

        fun onClick() = Unit

        /**
         * Events treatment that have started
         */
        fun onStart() = Unit

        fun onScaleStart() = Unit

        fun onRotateStart() = Unit

        /**
         * Events treatment that were completed.
         */
        fun onEnd() = Unit

        fun onScaleEnd() = Unit

        fun onRotateEnd() = Unit
    }

    /**
     * True between the onStart and the onEnd sent to callback.
     */
    private var isAnyGestureInProgress = false
    /**
     * Set by any scale, move or rotate result; onStart waits for it, so a touch that changes
     * nothing starts no gesture.
     */
    private var isChanged = false

    private val scaleDetector = ScaleGestureDetector(object : ScaleGestureDetector.ActionCallback {
        override fun onEnd() {
            callback.onScaleEnd()
        }

        override fun onScale(scaleFactor: Float) {
            isChanged = true
            callback.onScale(scaleFactor)
        }

        override fun onStart() {
            callback.onScaleStart()
        }

    })

    private val moveDetector = MoveGestureDetector(object : MoveGestureDetector.ActionCallback {
        override fun onMove(dx: Float, dy: Float, rawX: Float, rawY: Float) {
            isChanged = true
            callback.onMove(dx, dy, rawX, rawY)
        }
    })

    private val rotateDetector = RotateGestureDetector(object : RotateGestureDetector.ActionCallback {
        override fun onEnd() {
            callback.onRotateEnd()
        }

        override fun onRotate(rotation: Float) {
            isChanged = true
            callback.onRotate(rotation)
        }

        override fun onStart() {
            callback.onRotateStart()
        }
    })

    private val clickDetector = ClickGestureDetector(object : ClickGestureDetector.ActionCallback {
        override fun onClick() {
            callback.onClick()
        }
    })

    /**
     * Always returns true, so the caller consumes every event. config is fixed, so a disabled
     * detector never receives events and its isInProgress stays false.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        if (config.rotationEnabled) {
            rotateDetector.onTouchEvent(event)
        }

        if (config.scaleEnabled) {
            scaleDetector.onTouchEvent(event)
        }

        if (config.clickEnabled) {
            clickDetector.onTouchEvent(event)
        }

        if (config.moveEnabled) {
            moveDetector.onTouchEvent(event)
        }

        // ClickGestureDetector never sets isInProgress, so it never keeps a gesture open.
        // isChanged is cleared only here, when a started gesture ends.
        if (!scaleDetector.isInProgress && !moveDetector.isInProgress && !rotateDetector.isInProgress && !clickDetector.isInProgress) {
            if (isAnyGestureInProgress) {
                isChanged = false
                isAnyGestureInProgress = false
                callback.onEnd()
            }
        } else if (!isAnyGestureInProgress && isChanged) {
            isAnyGestureInProgress = true
            callback.onStart()
        }
        return true
    }
}

/*
 * A transparent touch layer turns raw touches into camera gestures for one CameraGestureCallback.
 * Every non-null event always goes to the pinch detector, and goes to the tap detector only while
 * exposure gestures are enabled. A pinch turns the change in finger span into an integer zoom
 * through CameraZoomHandler. A confirmed single tap reports the touch position, and a double tap
 * asks to switch camera facing.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.fenriro.sdk.cameraui.data.CameraZoomHandler

/**
 * Common gestures View to catch "zoom" and "select exposure" gestures
 */
internal class CameraGesturesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * While null, gestures are still detected but their results are dropped.
     */
    var cameraGestureCallback: CameraGestureCallback? = null

    /**
     * When disabled, single tap and double tap gestures are ignored; pinch to zoom still works.
     */
    var isExposureGestureEnabled: Boolean = true

    private val scaleGesture = PinchScaleGestureDetector(context).apply {
        onZoomChangedCallback = { zoom ->
            cameraGestureCallback?.onZoomChangedCallback(zoom)
        }
    }

    private val commonGesture = CommonGestureDetector(context).apply {
        onSingleTapConfirmed = { event, x, y -> cameraGestureCallback?.onSingleTapConfirmed(event, x, y) }
        onSwitchFacing = { cameraGestureCallback?.onSwitchFacing() }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (event != null) {
            if (isExposureGestureEnabled) {
                commonGesture.onTouchEvent(event)
            }

            scaleGesture.onTouchEvent(event)
            // Returning true claims the whole touch sequence, so the detectors keep receiving the
            // later move and up events instead of the views underneath.
            true
        } else {
            super.onTouchEvent(event)
        }
    }

    internal interface CameraGestureCallback {
        fun onZoomChangedCallback(zoom: Int)
        fun onSingleTapConfirmed(event: MotionEvent, x: Float, y: Float)
        fun onSwitchFacing()
    }

    /**
     * Turns pinch span changes into zoom values via CameraZoomHandler
     */
    class PinchScaleGestureDetector(context: Context) {

        /**
         * Defaults to a no-op, so scaling works before a listener is set.
         */
        var onZoomChangedCallback: ((Int) -> Unit) = {}

        private val scaleDetector = ScaleGestureDetector(
            context,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    // The span change in pixels since the previous scale event: it is positive
                    // when the fingers spread and negative when they pinch. For example, 300 to
                    // 320 gives +20.
                    val scale = detector.currentSpan - detector.previousSpan
                    CameraZoomHandler.calculateZoom(scale) {
                        onZoomChangedCallback(it)
                    }
                    // Returning true makes the detector advance previousSpan, so each delta covers
                    // only one event rather than accumulating.
                    return true
                }
            }
        )

        fun onTouchEvent(event: MotionEvent) {
            scaleDetector.onTouchEvent(event)
        }
    }


    class CommonGestureDetector(
        context: Context
    ) {

        /**
         * Defaults to a no-op so taps are harmless before a listener is attached.
         */
        var onSingleTapConfirmed: ((e: MotionEvent, x: Float, y: Float) -> Unit) = { _, _, _ -> }

        var onSwitchFacing: () -> Unit = { }

        private val gestureDetector = GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onDoubleTap(e: MotionEvent): Boolean {
                    // Because a single tap is confirmed only after the double-tap timeout, a
                    // double tap does not also fire onSingleTapConfirmed.
                    onSwitchFacing()
                    return true
                }

                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    // The coordinates are relative to this view.
                    onSingleTapConfirmed(e, e.x, e.y)
                    return true
                }
            }
        )

        fun onTouchEvent(event: MotionEvent) {
            gestureDetector.onTouchEvent(event)
        }
    }
}

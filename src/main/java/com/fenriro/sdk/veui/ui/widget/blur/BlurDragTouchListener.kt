/*
 * Turns raw touches on a view into drag callbacks: onStart on press, onEnd on release or cancel,
 * and onLocation about every 30 ms while the latest event is a move. onTouch keeps its own copy of
 * the latest event in previousEvent. RepetitiveLocationUpdate reads that copy through handler and
 * re-posts itself until the drag ends.
 */
package com.fenriro.sdk.veui.ui.widget.blur

import android.annotation.SuppressLint
import android.os.Handler
import android.view.MotionEvent
import android.view.View

class BlurDragTouchListener(
    private val actionCallback: ActionCallback
) : View.OnTouchListener {

    interface ActionCallback {
        fun onStart()
        fun onLocation(x: Float, y: Float, rawX: Float, rawY: Float)
        fun onEnd()
    }

    private val handler = Handler()
    private var previousEvent: MotionEvent? = null

    private var _isInProgress = false
    val isInProgress: Boolean
        get() = _isInProgress

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // The copy made by MotionEvent.obtain is recycled before it is replaced, because the
        // framework may reuse the event it passes in.
        previousEvent?.recycle()
        previousEvent = MotionEvent.obtain(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                _isInProgress = true
                actionCallback.onStart()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                _isInProgress = false
                actionCallback.onEnd()
            }
            MotionEvent.ACTION_MOVE -> {
                // Location is reported by a repeating runnable while the move lasts.
                handler.removeCallbacksAndMessages(null)
                handler.post(RepetitiveLocationUpdate())
            }
        }
        // Consuming every event, including the down, keeps the later move and up events coming to
        // this listener.
        return true
    }

    inner class RepetitiveLocationUpdate : Runnable {
        override fun run() {
            val event = previousEvent ?: return
            if (!isInProgress) return
            if (event.actionMasked != MotionEvent.ACTION_MOVE) return

            actionCallback.onLocation(event.x, event.y, event.rawX, event.rawY)

            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(RepetitiveLocationUpdate(), LOCATION_UPDATE_DELAY_MS)
        }
    }

    companion object {
        private const val LOCATION_UPDATE_DELAY_MS = 30L
    }
}

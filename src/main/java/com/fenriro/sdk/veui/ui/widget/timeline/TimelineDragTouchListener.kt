/*
 * Tracks a drag that begins only through startDrag and is then fed by touch events from that one
 * view. Each event is copied into previousEvent. While the latest copy is a MOVE, a Runnable
 * reports its position at once and then every 30 ms, so the location keeps updating while the
 * finger rests. UP or CANCEL reports the end with rawY and clears the dragged view, which stops
 * the loop on its next run.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.os.Handler
import android.view.MotionEvent
import android.view.View

class TimelineDragTouchListener(
    private val actionCallback: ActionCallback
) : View.OnTouchListener {
    /**
     * The Handler is bound to the Looper of the thread that builds this listener, and every
     * location update runs on that thread.
     */
    private val handler = Handler()
    private var previousEvent: MotionEvent? = null
    var currentViewInDrag: View? = null
        private set

    val isDragInProgress: Boolean
        get() = currentViewInDrag != null

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // Events from other views, or any event before startDrag, are not consumed.
        if (view != currentViewInDrag) {
            return false
        }

        previousEvent?.recycle()
        previousEvent = MotionEvent.obtain(motionEvent)

        // View is dragging, lets decode drag action
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Clearing pending posts keeps a single update chain; without it each MOVE would
                // start another parallel 30 ms loop.
                handler.removeCallbacksAndMessages(null)
                handler.post(RepetitiveLocationUpdate())
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                if (isDragInProgress) {
                    actionCallback.onEnd(view, motionEvent.rawY)
                }
                currentViewInDrag = null
                return true
            }
            else -> {
                // Ignore
            }
        }

        return isDragInProgress
    }

    fun startDrag(view: View) {
        currentViewInDrag = view
        actionCallback.onStart(view)
    }

    interface ActionCallback {
        fun onStart(view: View)
        fun onLocation(view: View, localX: Float, localY: Float, x: Float, y: Float)
        fun onEnd(view: View, y: Float)
    }

    inner class RepetitiveLocationUpdate : Runnable {
        override fun run() {
            // The chain stops once the latest event is no longer a MOVE or the drag has been
            // cleared.
            val event = previousEvent ?: return
            val currentView = currentViewInDrag ?: return

            if (event.actionMasked == MotionEvent.ACTION_MOVE) {
                actionCallback.onLocation(currentView, event.x, event.y, event.rawX, event.rawY)
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(RepetitiveLocationUpdate(), LOCATION_UPDATE_DELAY_MS)
            }
        }
    }

    companion object {
        private const val LOCATION_UPDATE_DELAY_MS = 30L
    }
}

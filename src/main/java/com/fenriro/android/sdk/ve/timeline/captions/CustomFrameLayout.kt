/*
 * Forwards every touch event reaching this frame to one optional listener and always reports it
 * handled, so the frame keeps receiving the rest of a gesture after ACTION_DOWN even when no
 * listener is set.
 */
package com.fenriro.android.sdk.ve.timeline.captions

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

internal class CustomFrameLayout @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    private var motionEventListener: ((MotionEvent) -> Unit)? = null

    override fun onTouchEvent(event: MotionEvent): Boolean {
        motionEventListener?.invoke(event)
        return true
    }

    fun setMotionEventListener(listener: (MotionEvent) -> Unit) {
        motionEventListener = listener
    }
}

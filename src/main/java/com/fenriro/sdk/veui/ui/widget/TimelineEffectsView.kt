/*
 * Draws a colored band for each timeline effect, clipped to a rounded rectangle inside the
 * horizontal padding. Assigning effectsList triggers a redraw. Touches become fractions of the
 * view width and go to onTouchCallback. The clip path is rebuilt on size changes and when the
 * corner radius is set.
 */
package com.fenriro.sdk.veui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition

@SuppressLint("CustomViewStyleable")
internal class TimelineEffectsView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    interface OnTouchCallback {
        fun touchDown(position: Float)
        fun touchMove(position: Float)
        fun touchUp(position: Float)
    }

    /**
     * Reused on every draw instead of being allocated per band.
     */
    private val rect = Rect()
    private val paint = Paint()

    private var cornersPath = Path()
    private var cornerRadius: Float = 0f

    var onTouchCallback: OnTouchCallback? = null
    /**
     * Only assigning a new list redraws; changing the current list in place does not call
     * invalidate.
     */
    var effectsList: ArrayList<TimeLineEntryPosition> = arrayListOf()
        set(newEffectsList) {
            field = newEffectsList
            invalidate()
        }

    public override fun onDraw(canvas: Canvas) {
        // Clipping comes first so the bands take on the rounded corners and stay within the
        // padding.
        canvas.clipPath(cornersPath)
        super.onDraw(canvas)

        @Suppress("LoopToCallChain")
        for (overlay in effectsList) {
            paint.color = overlay.colorInt
            // Fractions of the width inside the padding, which lines up with the seek bar track.
            // Example with track width 1000, start 0.2 and end 0.5: LTR draws from 200 to 500, RTL
            // draws from 500 to 800 (both after the left padding).
            val trackWidth = width - paddingLeft - paddingRight
            val (leftPosition, rightPosition) = if (layoutDirection == LAYOUT_DIRECTION_LTR) {
                (overlay.startPosition * trackWidth).toInt() to (overlay.endPosition * trackWidth).toInt()
            } else {
                // mirror position for RTL layout
                (trackWidth - (overlay.endPosition * trackWidth).toInt()) to (trackWidth - (overlay.startPosition * trackWidth).toInt())
            }

            // Each band fills the full view height.
            rect.set(paddingLeft + leftPosition, 0, paddingLeft + rightPosition, height)
            canvas.drawRect(rect, paint)
        }
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The path captures the padding and radius at this moment; later padding changes only take
        // effect on the next size change or setCornerRadius call.
        cornersPath.reset()
        cornersPath.addRoundRect(
            RectF(
                paddingLeft.toFloat(), 0f,
                (width - paddingRight).toFloat(),
                height.toFloat()
            ),
            cornerRadius, cornerRadius,
            Path.Direction.CW
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            // The fraction uses the full width including padding, e.g. x 270 on width 1080 gives
            // 0.25.
            val position = event.x / width.toFloat()
            when (event.action) {
                MotionEvent.ACTION_DOWN -> onTouchCallback?.touchDown(position)
                MotionEvent.ACTION_MOVE -> onTouchCallback?.touchMove(position)
                MotionEvent.ACTION_UP -> onTouchCallback?.touchUp(position)
                else -> Log.e("TimelineEffectsView", "wrong motion effect")
            }
        }
        // Returning true for every event keeps the move and up events of a gesture coming to this
        // view.
        return true
    }

    fun setCornerRadius(value: Float) {
        cornerRadius = value
        // Calls onSizeChanged with the unchanged size only to rebuild the clip path with the new
        // radius.
        onSizeChanged(width, height, width, height)
        invalidate()
    }
}

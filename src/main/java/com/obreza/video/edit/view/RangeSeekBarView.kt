package com.obreza.video.edit.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import app.rangeseek.RangeSeekBarListener
import app.trimmer.ColorResources
import app.trimmer.DrawableResources
import ui.Thumb

/**
 * The range bar over the timeline: two thumbs mark the start (index 0) and the end (index 1) of the
 * part to keep, as percentages of the video. The timeline sits between the thumbs' outer edges, so
 * thumb 0 is drawn left of its position and thumb 1 right of it.
 */
class RangeSeekBarView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    var listeners: MutableList<RangeSeekBarListener>? = null

    val thumbs: List<Thumb> = listOf(
        Thumb(0, ContextCompat.getDrawable(context, DrawableResources.seek_left_handle)!!),
        Thumb(1, ContextCompat.getDrawable(context, DrawableResources.seek_right_handle)!!),
    )

    private val shadow = Paint().apply { color = ContextCompat.getColor(context, ColorResources.shadow_color) }
    private var pixelRange = 0f
    private var current = -1

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        pixelRange = (w - thumbs[0].width - thumbs[1].width).toFloat()
        for (thumb in thumbs) {
            thumb.position = pixelRange * thumb.value / 100f
        }
    }

    init {
        thumbs[1].value = 100f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val start = thumbs[0]
        val end = thumbs[1]
        // The parts left out of the range are shaded.
        canvas.drawRect(start.width.toFloat(), 0f, start.position + start.width, height.toFloat(), shadow)
        canvas.drawRect(end.position + start.width, 0f, width - end.width.toFloat(), height.toFloat(), shadow)
        start.drawable.setBounds(start.position.toInt(), 0, start.position.toInt() + start.width, height)
        start.drawable.draw(canvas)
        val endLeft = (end.position + start.width).toInt()
        end.drawable.setBounds(endLeft, 0, endLeft + end.width, height)
        end.drawable.draw(canvas)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // x measured like the thumbs' positions, from the inner edge of thumb 0.
        val x = event.x - thumbs[0].width
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                current = if (Math.abs(x - thumbs[0].position) <= Math.abs(x - thumbs[1].position)) 0 else 1
                notify(current) { l, i, v -> l.onSeekStart(this, i, v) }
            }
            MotionEvent.ACTION_MOVE -> {
                if (current < 0 || pixelRange <= 0f) return false
                val thumb = thumbs[current]
                // Thumbs stay inside the bar and never pass each other.
                val low = if (current == 0) 0f else thumbs[0].position
                val high = if (current == 0) thumbs[1].position else pixelRange
                thumb.position = x.coerceIn(low, high)
                thumb.value = thumb.position * 100f / pixelRange
                invalidate()
                notify(current) { l, i, v -> l.onSeekMove(this, i, v) }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (current < 0) return false
                notify(current) { l, i, v -> l.onSeekRelease(this, i, v) }
                notify(current) { l, i, v -> l.onSeekStop(this, i, v) }
                current = -1
            }
        }
        return true
    }

    private fun notify(index: Int, call: (RangeSeekBarListener, Int, Float) -> Unit) {
        val value = thumbs[index].value
        listeners?.forEach { call(it, index, value) }
    }
}

/*
 * Wraps a TimelineVideoView in a FrameLayout and can pin a small white, shadowed text label to its
 * top-start corner.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Holds one [TimelineVideoView] with the clip's duration label over its start.
 */
internal class VideoTimelineWrapperView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    private var timeLabel: TextView? = null

    /**
     * Returns the first child that is a TimelineVideoView. first() throws NoSuchElementException
     * when there is none.
     */
    fun getVideoTimelineView(): TimelineVideoView =
        (0 until childCount).map(::getChildAt).filterIsInstance<TimelineVideoView>().first()

    /**
     * This stays null until addTimeLabel has run.
     */
    fun getTimeLabelText(): TextView? = timeLabel

    fun addTimeLabel() {
        val label = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, LABEL_TEXT_SIZE_SP)
            setShadowLayer(2f, 0f, 1f, Color.BLACK)
            // Converts dp to pixels: 2 dp at density 3 gives 6 px on every side.
            val padding = (LABEL_PADDING_DP * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
        }
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START or Gravity.TOP))
        // Each call adds another TextView, and only the newest one is kept here.
        timeLabel = label
    }

    private companion object {
        const val LABEL_TEXT_SIZE_SP = 10f
        const val LABEL_PADDING_DP = 2f
    }
}

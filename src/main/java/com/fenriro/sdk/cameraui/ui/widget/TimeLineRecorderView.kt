/*
 * Draws a horizontal recording timeline: each recorded clip becomes a TimeLineEntryView child, and
 * consecutive entries are separated by a thin divider view. setTimeLineMode must run before any
 * entry is added, because the entry sizing reads the lateinit timeLineMode through msPerPixel. The
 * public calls that depend on width (addDuration and setTimeLineMode) run at once if the view is
 * already laid out; otherwise they wait for the next layout pass. Every divider shrinks the entry
 * before it, and deleteLast gives that width back, so entries and dividers always sum to the same
 * span.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat
import androidx.core.view.children
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.ui.ext.layoutInflater

class TimeLineRecorderView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attr, defStyle) {

    /**
     * Holds the total time the full width stands for, which is the cap used by addDuration and the
     * scale behind msPerPixel.
     */
    data class TimeLineMode(
        val maxDurationMs: Long
    )

    @ColorInt
    private val backgroundColor: Int
    @ColorInt
    private val dividerColor: Int
    @ColorInt
    private val normalColor: Int
    @ColorInt
    private val deleteColor: Int

    private val cornerRadius: Int
    private val backgroundRadius: Int

    private val dividerWidth: Int
    /**
     * Width can be changed to make as proportion of max recording duration time
     */
    private var calculatedDividerWidth: Int = 0

    /**
     * The rounded-rectangle clip is rebuilt in onSizeChanged and applied in draw, so child views
     * cannot paint past the rounded background corners.
     */
    private val cornersPath = Path()

    /**
     * To restore relative time durations with difference mode
     */
    private var lastTransformRatio = 1.0

    /**
     * This is lateinit, so reading it before setTimeLineMode throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var timeLineMode: TimeLineMode

    init {
        orientation = HORIZONTAL

        context.obtainStyledAttributes(attr, R.styleable.TimeLineRecorderView).apply {

            // A default of 0 is fully transparent, so a missing background, normal or delete
            // colour attribute leaves that surface invisible; only the divider falls back to
            // black.
            backgroundColor = getColor(R.styleable.TimeLineRecorderView_background_color, 0)
            dividerColor = getColor(R.styleable.TimeLineRecorderView_divider_color, Color.BLACK)
            normalColor = getColor(R.styleable.TimeLineRecorderView_normal_color, 0)
            deleteColor = getColor(R.styleable.TimeLineRecorderView_delete_color, 0)

            dividerWidth = getDimensionPixelSize(
                R.styleable.TimeLineRecorderView_divider_width,
                0
            )

            cornerRadius = getDimensionPixelSize(
                R.styleable.TimeLineRecorderView_corner_radius,
                0
            )

            backgroundRadius = getDimensionPixelSize(
                R.styleable.TimeLineRecorderView_background_radius,
                0
            )

            setBackgroundColor(backgroundColor)

            clipToOutline = true

            // The TypedArray is recycled only after every attribute has been read into its field.
            recycle()
        }
    }

    /**
     * Add and split equal or not durations to add new entry view
     * @minDurationMs - should durationMs not to exceed timeLineMode state
     */
    fun addDuration(durationMs: Long, minDurationMs: Long) {
        // Reads child durations and msPerPixel, so it runs only after layout, when measuredWidth
        // is final.
        fun addEntryView() {
            // Add duration till max possible
            val possibleDuration = timeLineMode.maxDurationMs - calculateAllRecordedDuration()
            // The new clip is capped at the time left. For example, with max 60000, 50000 already
            // recorded, durationMs 8000 and minDurationMs 3000, the remaining 10000 minus 8000 is
            // 2000, which is under 3000, so the entry takes all 10000 instead of leaving a gap
            // shorter than the minimum.
            if (possibleDuration >= 0) {
                if (hasEntry()) {
                    addSplitView()
                }
                val entryView = createEntryView().apply {
                    addView(this)
                    setDuration(
                        if (possibleDuration - durationMs < minDurationMs) {
                            possibleDuration
                        } else {
                            durationMs
                        }
                    )
                }
            }
        }

        // A one-shot listener removes itself before running, so the deferred add happens once, on
        // the first layout change.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            addEntryView()
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {

                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    addEntryView()
                }
            })
        }
    }

    /**
     * Use to adjust the duration after recording actual time realized. Sometimes actual
     * video duration can be slightly less then we awaited.
     */
    fun adjustRecordedTime(delta: Long) {
        lastEntry?.adjustRecordedTime(delta)
    }

    /**
     * Just remove all children
     */
    fun clear() = removeAllViews()

    fun deleteLast() {
        // Children are reversed so the last entry and the divider before it come first. With two
        // or more children, exactly those two are removed. With a single child, clear empties the
        // view.
        children.toList().reversed().let {
            /**
             * Possibly last view is a divider so conditions fails - just clear all
             */
            if (it.size >= 2) {
                it.take(2).forEach {
                    removeView(it)
                }
            } else {
                clear()
            }
        }
        // This gives the new last entry back the width that addSplitView took from it when the
        // removed divider was added.
        updateLastEntryLayoutParams {
            it.width += calculatedDividerWidth
        }
    }

    override fun draw(canvas: Canvas) {
        canvas.clipPath(cornersPath)
        super.draw(canvas)
    }

    fun markDeletableEntry() {
        lastEntry?.let {
            it.setColor(deleteColor)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        cornersPath.reset()
        cornersPath.addRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            backgroundRadius.toFloat(),
            backgroundRadius.toFloat(),
            Path.Direction.CW
        )
    }

    fun resetDeletableEntry() {
        lastEntry?.let {
            it.setColor(normalColor)
        }
    }

    fun setRecordingProgress(curTimeMs: Long) {
        lastEntry?.setRecordingProgress(curTimeMs)
    }

    fun setTimeLineMode(newMode: TimeLineMode) {
        fun onRestoreState() {
            // Existing entries are rescaled while timeLineMode still holds the old mode, and only
            // then is the new mode stored.
            if (::timeLineMode.isInitialized && childCount > 0) {
                // Restore time mode to new mode so invalidate with old mode for ratio first
                invalidateTimeLineState()
            }
            timeLineMode = newMode

            // The value is width divided by max duration, so times 1000 gives pixels per second.
            // With width 1000 and max 60000, that is 16.67. A dividerWidth of 20 exceeds it, so
            // the divider becomes 16 / 2 = 8 px. Otherwise dividerWidth is used as is.
            msPerPixel.let {
                calculatedDividerWidth = if (dividerWidth > it * 1000) {
                    (it * 1000).toInt() / 2
                } else {
                    dividerWidth
                }
            }
        }

        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            onRestoreState()
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {

                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    onRestoreState()
                }
            })
        }
    }

    /**
     * A zero or negative duration adds nothing, not even a divider.
     */
    fun start(duration: Long) {
        if (duration > 0) {
            if (hasEntry()) {
                addSplitView()
            }
            val entryView = createEntryView().apply {
                addView(this)
            }
            entryView.start(duration)
        }
    }

    /**
     * Only acts when the very last child is an entry; if a divider is last, nothing is stopped.
     */
    fun stop(duration: Long) {
        (children.lastOrNull() as? TimeLineEntryView)?.stop(duration)
    }

    /**
     * Width divided by maxDurationMs. It throws if timeLineMode is not set yet.
     */
    private val msPerPixel
        get() = measuredWidth / timeLineMode.maxDurationMs.toDouble()

    private val lastEntry
        get() = children.filter {
            it is TimeLineEntryView
        }.lastOrNull() as? TimeLineEntryView

    private fun invalidateTimeLineState() {
        // The ratio compares total entry width with half the width, scaled by the previous ratio.
        // For example, entries of 300 px, a previous ratio of 1.0 and a width of 1000 give 300 /
        // 500 = 0.6, and that value is stored for the next mode change.
        lastTransformRatio = calculateEntriesWidth() / (lastTransformRatio * (measuredWidth / 2))
        applyEntriesWidthChanges(lastTransformRatio)
    }

    private fun addSplitView() {
        val splitView =
            context.layoutInflater.inflate(R.layout.view_time_line_split, this, false)
        // The divider takes its width from calculatedDividerWidth and fills the height, so before
        // setTimeLineMode it is 0 px wide.
        splitView.layoutParams = LayoutParams(calculatedDividerWidth, LayoutParams.MATCH_PARENT)
            .also {
                it.gravity = Gravity.CENTER
            }
        // The previous entry gives up the divider's width, so adding a divider does not push the
        // row wider.
        updateLastEntryLayoutParams {
            it.width -= calculatedDividerWidth
        }
        splitView.setBackgroundColor(dividerColor)
        addView(splitView)
    }

    /**
     * Apply change to all entries using this proportions
     * @param ratio should be > 0
     */
    private fun applyEntriesWidthChanges(ratio: Double) {
        children.filterIsInstance<TimeLineEntryView>().forEach {
            it.applyRation(ratio)
        }
    }

    /**
     * Sums durationMs over entries only, so dividers add no time; addDuration uses this to find
     * the time left.
     */
    private fun calculateAllRecordedDuration() = children.filterIsInstance<TimeLineEntryView>()
        .map {
            it.durationMs
        }.sum()

    private fun calculateEntriesWidth() = children.filterIsInstance<TimeLineEntryView>()
        .map {
            it.measuredWidth
        }.sum()

    private fun createEntryView(): TimeLineEntryView = TimeLineEntryView(context).apply {
        // The entry starts at width 0 and is handed this view's current msPerPixel scale, so
        // entries made under an earlier mode keep that mode's scale until applyRation is called on
        // them.
        layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
        msPerPixel = this@TimeLineRecorderView.msPerPixel
        setColor(normalColor)
        cornerRadius = this@TimeLineRecorderView.cornerRadius
    }

    private fun hasEntry() = children.firstOrNull {
        it is TimeLineEntryView
    } != null

    /**
     * Reassigning layoutParams after the edit makes LinearLayout lay out again with the new width;
     * nothing happens when there are no entries.
     */
    private fun updateLastEntryLayoutParams(onUpdate: (LayoutParams) -> Unit) {
        lastEntry?.let {
            (it.layoutParams as LayoutParams).apply {
                onUpdate.invoke(this)
                it.layoutParams = this
            }
        }
    }
}

package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.Scroller
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.children
import com.fenriro.sdk.core.ui.ClickInterval
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * The common implementation of layout for displaying timeline effect views
 */
class TimelineEffectsContainerView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    companion object {
        private const val TAG = "TimelineEffectContainer"
        private const val DEFAULT_TIMELINE_COUNT = 1
        private const val DEFAULT_MAX_VISIBLE_TIMELINES = 5
        private const val HORIZONTAL_SCROLL_UPDATE_DELAY_MS = 30L
        private const val VERTICAL_SCROLL_UPDATE_DELAY_MS = 400L
    }

    enum class DragMode {
        LEFT_POINTER,
        RIGHT_POINTER,
        EFFECT
    }

    /**
     * The actions callback for all data related operations that do not belong to this view
     */
    interface ActionCallback {
        /**
         * Provides the minimal effect duration which is also restricted by the view itself
         */
        fun getMinEffectDurationMs(): Long

        /**
         * Provides the current displaying absolute X offset on the screen.
         */
        fun getStartPosition(): Int

        /**
         * Provides the end of the X position for the effects on the timeline
         */
        fun getMaxPosition(): Int

        /**
         * Provides the X offset that already has been defined for this view
         */
        fun getCurrentPosition(): Int

        /**
         * Switches the currently selected view on the timeline
         */
        fun switchEffectSelection(timedEffect: TimedEffect?)

        /**
         * Invoked when the effect drag action happens.
         * @param timedEffect is the info which represents an effect and all its params
         * within the UI of the effect.
         */
        fun onEffectChanged(timedEffect: TimedEffect)

        /**
         * Callback which is called for changing the X position by the specified offset
         */
        fun changePosition(offset: Int)

        /**
         * Callback to check whether the timeline views that are being edited should be
         * updated immediately
         * @param effect is the timed effect info that was used to render the corresponding
         * timeline view
         * @return true if updates should be visible immediately
         */
        fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean

        /**
         * Callback to recalculate the timed effect info based on its visible representation on the
         * timeline
         */
        fun recalculateEffect(effect: TimedEffect): TimedEffect?

        /**
         * Reflects that the timeline is able to increment the amount of timeline rows
         * on the fly during drag and drop operation
         */
        val supportsTimelineCountIncrement: Boolean

        /**
         * Allows the timeline view to increment the amount of rows
         */
        fun incrementTimelineCount(topColumn: Boolean)

        /**
         * Reflects whether the pointers views has been added to the effects views that supports
         * the time modifying operations
         */
        val supportsTimePointers: Boolean

        /**
         * Recalculates the shadows visibility for the vertical scrolling
         */
        fun changeShadowVisibility(visibleStart: Boolean, visibleEnd: Boolean)

        /**
         * Called when the touch action triggered the timeline rows increment
         */
        fun changeIncrementCountShadowVisibility(visibleStart: Boolean, visibleEnd: Boolean)

        /**
         * Called when the drag action is started
         */
        fun onDragActionStarted()
    }

    var actionCallback: TimelineEffectsContainerView.ActionCallback? = null
    lateinit var timelineViewProvider: TimelineViewProvider

    private val onTrackClickCallback: (View) -> Unit = { view ->
        // Bring clicked track view to front
        view.bringToFront()
        getTimedEffect(view)?.let {
            actionCallback?.switchEffectSelection(it)
        }
    }

    private val onTrackLongClickListener = View.OnLongClickListener { view ->
        if (getTimedEffect(view) == null) {
            return@OnLongClickListener false
        }

        // A view with no drag mode yet is dragged as a whole effect.
        val dragMode = view.effectDragMode ?: DragMode.EFFECT
        view.effectDragMode = dragMode

        // Start dragging immediately
        trackDragTouchListener.startDrag(view)
        // Return false to allow touch events to be delivered to the touch listener
        // (to simulate immediate swipe track on the view)
        false
    }

    private fun getTimedEffect(view: View): TimedEffect? {
        return view.getTag(R.id.tag_timed_effect) as? TimedEffect
    }

    private fun setTimedEffect(view: View, value: TimedEffect){
        view.setTag(R.id.tag_timed_effect, value)
    }

    private val visibleAreaRect = Rect()
    private var isScrolling = false
    private var initialPositionY = 0f

    private val trackDragTouchListener = TimelineDragTouchListener(TrackDragTouchCallback())

    private var selectedEffect: TimedEffect? = null

    fun setSelectedEffect(selectedEffect: TimedEffect?) {
        this.selectedEffect = selectedEffect
        invalidateView()
    }

    private var timeMsPerPixel: Double = 0.0

    fun setTimeMsPerPixel(timeMsPerPixel: Double) {
        this.timeMsPerPixel = timeMsPerPixel
        // Unlike invalidateView, this runs at once instead of being posted.
        invalidateViewCallback.run()
    }

    var timelineCount = DEFAULT_TIMELINE_COUNT
        set(value) {
            val oldCount = field
            field = value
            // The row tops are rebuilt only when the count actually changes.
            if (oldCount != value) {
                timelineIndexYValues = calculateTimelineYValues(value)
                requestLayout()
            }
        }

    var maxVisibleTimelineCount = DEFAULT_MAX_VISIBLE_TIMELINES
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    private var timelineIndexYValues = calculateTimelineYValues(DEFAULT_TIMELINE_COUNT)
    private var previousPositionY = 0f

    /**
     * List of all timeline effects info
     */
    private var effectsInfo: List<TimedEffect> = emptyList()

    fun setEffectsInfo(info: List<TimedEffect>) {
        effectsInfo = info
        invalidateView()
    }

    private val invalidateViewCallback = Runnable {
        // Update the effects views only when the time scale is known
        if (timeMsPerPixel != 0.0) {
            invalidateTrackViews()
        }
        addHorizontalShadowIfNeeded()
    }

    private val scroller = Scroller(context, DecelerateInterpolator())
    private var isScrollerIdle = true

    private val timelineHeight: Int
    private val singleLineVerticalMargin: Int
    private val trackDragInvalidColor: Int
    private val trackDragAlpha: Int
    private val trackDefaultAlpha: Int
    private val trackPadding: Int
    private val scrollableAreaPercent: Float
    private val scrollInitialOffset: Int
    @DrawableRes
    private val effectLeftPointerResId: Int
    @DrawableRes
    private val effectRightPointerResId: Int
    private lateinit var detector: GestureDetector

    init {
        context.obtainStyledAttributes(attr, R.styleable.TimelineEffectsContainerView).run {
            timelineHeight = getDimensionPixelSize(
                R.styleable.TimelineEffectsContainerView_timeline_effect_height,
                context.resources.getDimensionPixelSize(R.dimen.timeline_music_height)
            )
            singleLineVerticalMargin = getDimensionPixelSize(
                R.styleable.TimelineEffectsContainerView_timeline_single_line_vertical_margin,
                context.resources.getDimensionPixelSize(R.dimen.timeline_music_margin)
            )
            trackDragInvalidColor = getColor(
                R.styleable.TimelineEffectsContainerView_timeline_effect_drag_invalid_color,
                Color.GRAY
            )
            trackDragAlpha = getInteger(R.styleable.TimelineEffectsContainerView_timeline_effect_drag_alpha, 100).coerceIn(0..255)
            trackDefaultAlpha = getInteger(R.styleable.TimelineEffectsContainerView_timeline_effect_default_alpha, 200).coerceIn(0..255)
            trackPadding = getDimensionPixelSize(
                R.styleable.TimelineEffectsContainerView_timeline_effect_padding,
                context.resources.getDimensionPixelSize(R.dimen.timeline_music_selection_rect_width)
            )
            recycle()
        }

        context.obtainStyledAttributes(attr, R.styleable.TimelineContainerView).run {
            scrollableAreaPercent = getFloat(R.styleable.TimelineContainerView_timeline_scrollable_area_percent, 0.1f).coerceIn(0f, 1f)
            scrollInitialOffset = getDimensionPixelOffset(
                R.styleable.TimelineContainerView_timeline_scroll_initial_offset,
                context.resources.getDimensionPixelSize(R.dimen.timeline_music_scroll_distance)
            )
            effectLeftPointerResId = getResourceId(
                R.styleable.TimelineContainerView_timelineEffectLeftPointer,
                R.drawable.ic_timeline_left_pointer
            )
            effectRightPointerResId = getResourceId(
                R.styleable.TimelineContainerView_timelineEffectRightPointer,
                R.drawable.ic_timeline_right_pointer
            )
            recycle()
        }

        // Initialize the gesture detector to handle swipe gestures
        initGestureListener()
    }

    private fun initGestureListener() {
        detector = GestureDetector(context, object : OnGestureListenerWrapper() {

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // The velocity is negated so that an upward fling (negative velocityY) increases
                // scrollY. X limits of 0..0 rule out any horizontal fling.
                scroller.fling(
                    0,
                    scrollY,
                    0,
                    -velocityY.roundToInt(),
                    0,
                    0,
                    0,
                    computeMaxScrollY()
                )
                isScrollerIdle = false
                return true
            }
        })
    }

    /**
     * The top of row i is i * (height + margin) + paddingTop. For example, height 40, margin 8 and
     * padding 4 put row 2 at 100.
     */
    private fun calculateTimelineYValues(totalCount: Int): Map<Int, Float> {
        return (0 until totalCount).associate { index ->
            index to (index * timelineHeight + index * singleLineVerticalMargin + paddingTop).toFloat()
        }
    }

    private fun computeMaxScrollY(): Int = computeVerticalScrollRange() - computeVerticalScrollExtent()

    override fun computeVerticalScrollRange(): Int {
        return calculateHeight(timelineCount)
    }

    override fun computeVerticalScrollExtent(): Int {
        return height
    }

    override fun dispatchDraw(canvas: Canvas) {
        val currentPosition = actionCallback?.getCurrentPosition() ?: 0

        // This must run before previousPosition is overwritten below, so the delta covers only
        // this frame's horizontal scroll.
        trackDragTouchListener.currentViewInDrag?.let { view ->
            updateDragViewPositionOnScroll(view, currentPosition, previousPosition)
        }

        // The whole container moves left by the current horizontal position. Child x values are
        // therefore in container coordinates that include getStartPosition.
        x = -currentPosition.toFloat()
        previousPosition = currentPosition

        // The scroller only advances when a draw happens. Its value is clamped to
        // 0..computeMaxScrollY.
        if (scroller.computeScrollOffset()) {
            // Apply the vertical offset calculated by the scroller
            scrollY = scroller.currY.coerceIn(0, computeMaxScrollY())
        } else if (!isScrollerIdle) {
            isScrollerIdle = true
        }

        super.dispatchDraw(canvas)
    }

    private var previousPosition = 0

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        addHorizontalShadowIfNeeded()
    }

    private fun addHorizontalShadowIfNeeded() {
        val canScrollTop = canScrollVertically(-1)
        val canScrollBottom = canScrollVertically(1)
        actionCallback?.changeShadowVisibility(canScrollTop, canScrollBottom)
    }

    /**
     * Always returning true keeps the rest of the gesture coming to this view even when no child
     * consumed ACTION_DOWN.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Pass touch screen events down the view hierarchy
        super.dispatchTouchEvent(ev)

        // Prevent parents from eating touch events
        return true
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // While a drag is in progress the event is never intercepted, so the dragged child keeps
        // receiving the move events.
        return if (trackDragTouchListener.isDragInProgress) {
            super.onInterceptTouchEvent(event)
            false
        } else {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    scroller.forceFinished(true)
                    isScrolling = false
                    initialPositionY = event.rawY
                    previousPositionY = event.rawY
                    false
                }

                MotionEvent.ACTION_MOVE -> {
                    // Once the finger moves more than 10 px vertically, the gesture is taken from
                    // the children and handled as a vertical scroll in onTouchEvent.
                    if (abs(event.rawY - initialPositionY) > 10f) { // Use threshold for better UX
                        isScrolling = true
                        true
                    } else {
                        false
                    }
                }

                MotionEvent.ACTION_UP -> if (isScrolling) {
                    isScrolling = false
                    true
                } else {
                    false
                }

                else -> false
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches are consumed without scrolling while an effect is being dragged.
        if (trackDragTouchListener.isDragInProgress) {
            return true
        }

        detector.onTouchEvent(event)

        // Scroll vertically only on the MOVE event while scrolling
        if (event.actionMasked == MotionEvent.ACTION_MOVE && isScrolling) {
            // Moving the finger down scrolls content up. For example, rawY going from 500 to 520
            // lowers scrollY by 20, clamped to 0..computeMaxScrollY.
            scrollY = (scrollY - (event.rawY - previousPositionY).roundToInt()).coerceIn(0, computeMaxScrollY())
        }
        previousPositionY = event.rawY
        return isScrolling
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val totalHeight = calculateHeight(timelineCount)
        // The width is the rightmost child edge so every effect fits. It falls back to the spec
        // size when there are no children.
        val maxWidth = children.map { (it.measuredWidth + it.x).roundToInt() }.maxOrNull()
            ?: MeasureSpec.getSize(widthMeasureSpec)
        // The height is capped at maxVisibleTimelineCount rows, and the rest is reached by
        // vertical scrolling.
        val height = min(totalHeight, calculateHeight(maxVisibleTimelineCount))

        setMeasuredDimension(maxWidth, height)
        getGlobalVisibleRect(visibleAreaRect)
        // The visible area used for edge scrolling never extends past the screen width.
        visibleAreaRect.right = min(maxWidth, context.resources.displayMetrics.widthPixels)
    }

    private fun invalidateView() {
        // Removing before posting merges repeated calls into a single run on the next loop pass.
        removeCallbacks(invalidateViewCallback)
        post(invalidateViewCallback)
    }

    private fun invalidateTrackViews() {
        // Views whose effect uuid is no longer in effectsInfo are removed. Children without an
        // effect tag are never touched.
        children.filter {
            getTimedEffect(it) != null &&
            !effectsInfo.map { info -> info.uuid }.contains(getTimedEffect(it)?.uuid)
        }.toList().forEach {
            removeView(it)
        }

        for (timedEffect in effectsInfo) {
            val childView = children.firstOrNull { view ->
                getTimedEffect(view)?.uuid == timedEffect.uuid
            }

            if (childView != null) {
                getTimedEffect(childView)?.let { original ->
                    timelineViewProvider.updateViewIfNeeded(
                        getContentView(childView),
                        timedEffect,
                        original,
                        timeMsPerPixel
                    )}

                setEffectParams(childView, timedEffect)
            } else {
                addView(createTimedEffectView(timedEffect))
            }
        }
    }

    private fun getUtilView(view: View): View? {
        return if (view is TimelinePointersView) view.leftPointer else null
    }

    private fun createTimedEffectView(timedEffect: TimedEffect): View {
        // Gets a view to the layout
        val view = timelineViewProvider.provideView(context, timedEffect, timeMsPerPixel).apply {
            // Sets layout params and background
            val viewWidth = layoutParams?.width?.takeIf { it > 0 } ?: ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams = ViewGroup.LayoutParams(
                viewWidth,
                timelineHeight
            )
            setBackgroundResource(timelineViewProvider.provideBackgroundOutlineResource(this))

            // Sets the colorfilter to the background
            val colorFilter = timelineViewProvider.provideBackgroundColor(
                context,
                timedEffect,
                trackDefaultAlpha
            )
            setColorFilter(this, colorFilter)
            // Set the tag with the calculated color filter to access it during the drag events
            setTag(R.id.tag_color_filter_color, colorFilter)

            // Sets track's content padding
            setPadding(trackPadding, trackPadding, trackPadding, trackPadding)
        }

        return wrapToPointersView(view, timedEffect)
    }

    // Calculates the total height required to display the given amount of timeline rows
    private fun calculateHeight(timelineCount: Int): Int {
        if (timelineCount == 0) {
            return 0
        }

        // For example, 3 rows of height 40 with margin 8 give 120 + 16 = 136, before padding and
        // layout margins. Zero rows return 0 without padding.
        val height = timelineHeight * timelineCount + (singleLineVerticalMargin * (timelineCount - 1))

        val layoutParams = (layoutParams as? MarginLayoutParams)
        return (layoutParams?.bottomMargin ?: 0) + (layoutParams?.topMargin ?: 0) +
                height + paddingBottom + paddingTop
    }

    /**
     * Wraps the provided effectView object into the pointers view and adds some specific for this
     * timeline view initialization (sets the touch and click listeners, updated the view params)
     */
    private fun wrapToPointersView(effectView: View, timedEffect: TimedEffect): View {
        // actionCallback must be set before views are created, otherwise effects are added without
        // pointers.
        val result = if (actionCallback?.supportsTimePointers == true) {
            TimelinePointersView(
                effectLeftPointerResId,
                effectRightPointerResId,
                effectView,
                context
            ).apply {
                layoutParams =
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        } else {
            effectView
        }

        // Set this so that we can bring the clicked view to front
        result.setOneFirePerIntervalClickListener(ClickInterval.SHORT, onTrackClickCallback)
        // Set touch listener that will handle dragging and selecting actions
        result.setOnTouchListener(trackDragTouchListener)
        // Set long click listener to initiate timeline views rearrangement
        result.setOnLongClickListener(onTrackLongClickListener)
        // Set effect params
        setEffectParams(result, timedEffect)

        return result
    }

    private fun isFingerInTopOutside(fingerY: Float): Boolean {
        return !canScrollVertically(-1) && fingerY < visibleAreaRect.top
    }

    private fun isFingerInBottomOutside(fingerY: Float): Boolean {
        return !canScrollVertically(1) && fingerY > visibleAreaRect.bottom
    }

    /**
     * A drop is allowed if the finger is past the first or last row and rows can be added, or if
     * no other view in the same row, matched by exact y, overlaps the target.
     */
    private fun allowForDrop(targetView: View, fingerY: Float): Boolean {
        val canIncrement = actionCallback?.supportsTimelineCountIncrement == true &&
                (isFingerInTopOutside(fingerY) || isFingerInBottomOutside(fingerY))
        // Across all views in the same timeline row find if any overlaps the target view
        val canDrop = children
            .filter { it != targetView }
            .filter { it.y == targetView.y }
            .none { neighbor ->
                // Overlapping when either edge is in the view bounds
                neighbor.x + getContentView(neighbor).width > targetView.x &&
                        targetView.x + getContentView(targetView).width > neighbor.x
            }
        return canIncrement || canDrop
    }

    private fun setColorFilter(view: View, colorInt: Int) {
        // With DST_OVER the colour is painted behind the background's pixels, so the outline
        // drawable stays visible on top.
        view.background.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                colorInt,
                BlendModeCompat.DST_OVER
            )
        )
    }

    private fun getContentView(view: View): View {
        return if (view is TimelinePointersView) view.contentView else view
    }

    private fun setEffectParams(drawnView: View, drawable: TimedEffect) {
        setTimedEffect(drawnView, drawable)
        // Milliseconds multiplied by timeMsPerPixel give pixels. For example, 2000 ms at 0.05 is
        // 100 px, plus a start position of 30 gives x 130. A 4000 ms duration gives width 200.
        val startX = (drawable.startOnTimelineMs.times(timeMsPerPixel)).toInt()
        drawnView.x = startX.toFloat() + (actionCallback?.getStartPosition() ?: 0)
        // A row index with no entry in the map places the view at y 0.
        drawnView.y = timelineIndexYValues[drawable.timelineIndex] ?: 0f
        getContentView(drawnView).run {
            layoutParams = layoutParams.apply {
                width = (timeMsPerPixel * drawable.effectDurationMs).roundToInt()
            }
        }
        // Set selection
        drawnView.isSelected = drawable.uuid == selectedEffect?.uuid
        // Raise elevation to keep the selected view being shown on top
        drawnView.elevation = if (drawnView.isSelected) 1f else 0f
    }

    private fun updateDragViewPositionOnScroll(
        view: View,
        currentScroll: Int,
        previousScroll: Int
    ) {
        when (view.effectDragMode) {
            // Calculate new view position based on new offset and its previous (current) position
            DragMode.EFFECT -> view.x = restrictDragX(view.x + currentScroll - previousScroll)
            DragMode.RIGHT_POINTER -> updateViewWidthRight(view, currentScroll - previousScroll)
            DragMode.LEFT_POINTER -> updateViewWidthLeft(view, currentScroll - previousScroll)
            else -> Log.w(TAG, "Unhandled state - ${view.effectDragMode}")
        }
    }

    private fun updateViewWidthRight(view: View, change: Int) {
        val contentView = getContentView(view)
        // Increase the width based on the drag distance and restrict to max bounds
        contentView.layoutParams = contentView.layoutParams.apply {
            width = restrictDragWidth(view, width + change, false)
        }
    }

    private fun updateViewWidthLeft(view: View, change: Int) {
        val contentView = getContentView(view)
        // Decrease the width based on the drag distance and restrict to min bounds
        val layoutParams = contentView.layoutParams
        val newWidth = restrictDragWidth(view, layoutParams.width - change, true)
        // Recalculate the end position (X) so the end position of the view is not changing
        val endPosition = view.x + layoutParams.width
        // The right edge stays fixed while the left edge moves. For example, x 200, width 100 and
        // change -20 gives width 120 and x 180.
        val newXPosition = restrictDragX(endPosition - newWidth)

        // If the clamped x equals the current x, the width is left unchanged too, so a left edge
        // already at its bound cannot grow the view.
        if (view.x != newXPosition) {
            // Only move the position and update the width
            // when the drag position was changed.
            view.x = newXPosition
            layoutParams.width = newWidth
        }

        contentView.layoutParams = layoutParams
    }

    private fun restrictDragWidth(view: View, width: Int, isLeftDirection: Boolean): Int {
        // Across all views in the same timeline row
        val affectedViews = children.filter { it != view }.filter { it.y == view.y }
        val minWidth = ((actionCallback?.getMinEffectDurationMs() ?: 0L) * timeMsPerPixel).roundToInt()

        val maxWidth = when {
            // If the drag pointer is left then calculate the maximum available distance to the view on the left or
            // to the start position if there is no views
            isLeftDirection -> {
                val leftBound = affectedViews.filter { it.x <= view.x }.maxByOrNull {
                    it.x
                }?.run {
                    this.x.roundToInt() + getContentView(this).width
                } ?: actionCallback?.getStartPosition() ?: 0
                // The largest width for a left-edge drag is this view's right edge minus the right
                // edge of the nearest row neighbour on its left, or minus the start position. For
                // example, a view at 300 with width 100 beside a neighbour at 100 with width 150
                // allows at most 400 - 250 = 150.
                view.x.roundToInt() + getContentView(view).width - leftBound
            }
            // If the drag pointer is right then calculate the maximum available distance to the view on the right or
            // to the end position if there are no views
            else -> {
                val maxPosition = actionCallback?.getMaxPosition() ?: Int.MAX_VALUE
                val startPosition = actionCallback?.getStartPosition() ?: 0
                val utilWidth = getUtilView(view)?.width ?: 0
                val rightBound = affectedViews.filter { it.x >= view.x }.minByOrNull {
                    it.x
                }?.x?.toInt() ?: (maxPosition + startPosition * 2 - utilWidth)
                rightBound - view.x.roundToInt()
            }
        }

        // coerceIn needs minWidth <= maxWidth, otherwise it throws IllegalArgumentException. The
        // lower bound is the minimum effect duration converted to pixels.
        return width.coerceIn(minWidth, maxWidth)
    }

    private fun restrictDragX(x: Float): Float {
        // Assume that drag position can't be negative so we force it to be at least the
        // video offset
        val startPosition = actionCallback?.getStartPosition()?.toFloat() ?: 0f
        // Assume that drag position can't fall out so we force it to be the less or at most
        // equal to the max drag position, i.e. end position minus min duration of the view
        val maxPosition = actionCallback?.getMaxPosition()?.toFloat() ?: 0f
        val minDuration = (actionCallback?.getMinEffectDurationMs() ?: 0L).times(timeMsPerPixel).toFloat()
        // Keeps the view's left edge within [startPosition, maxPosition + startPosition - minimum
        // duration in px], so at least the minimum duration still fits before the end. For
        // example, start 30, max 1000 and a 2000 ms minimum at 0.05 gives a range of 30..930.
        return min(max(x, startPosition), maxPosition + startPosition - minDuration)
    }

    private fun restrictDragY(y: Float): Float {
        // Only rows whose top lies within [scrollY, scrollY + height] are candidates, so a drop
        // can only land on a visible row. With no candidate the result is 0.
        return timelineIndexYValues.filter { y ->
            y.value >= scrollY && y.value <= scrollY + computeVerticalScrollExtent()
        }
            .minByOrNull {
                abs(y - it.value)
            }?.value ?: 0f
    }

    private fun getTimelineIndexFor(currentY: Float): Int {
        // Picks the nearest row by y with no visibility filter. An empty map gives row 0.
        val index: Int = timelineIndexYValues.minByOrNull {
            abs(currentY - it.value)
        }?.key ?: 0
        return index
    }

    /**
     * Handles drag events on the actual timeline view (a view from the
     * TimelineFactory.provideView)
     */
    inner class TrackDragTouchCallback :
        TimelineDragTouchListener.ActionCallback {
        private var previousX: Float = -1f
        private var initialY: Float = -1f
        private var currentScrollOffset = 0
        private var previousHorizontalScrollUpdateTime = -1L
        private var previousVerticalScrollUpdateTime = -1L

        override fun onStart(view: View) {
            view.bringToFront()

            val dragMode = view.effectDragMode
            if (dragMode == DragMode.EFFECT) {
                // Highlight the dragged view background
                val viewColor = getContentView(view).getTag(R.id.tag_color_filter_color) as? Int
                    ?: 0
                val backgroundColor = getTrackActiveDragColor(viewColor, true)
                setColorFilter(getContentView(view), backgroundColor)
                // Selection is cleared only for whole-effect drags, and pointer drags keep it.
                actionCallback?.switchEffectSelection(null)
            }

            if (view is TimelinePointersView) {
                view.activateCurrentPointer(true)
            }

            // Notify that the drag action has started
            actionCallback?.onDragActionStarted()
        }

        override fun onLocation(
            view: View,
            localX: Float,
            localY: Float,
            x: Float,
            y: Float
        ) {
            // Drag the view horizontally
            if (previousX == -1f) {
                previousX = x
            }

            if (this.initialY == -1f) {
                // This stores the finger's offset from the view top in content coordinates at drag
                // start. updateViewLocation uses it so the view keeps its offset from the finger
                // while rows scroll.
                this.initialY = y - view.y + scrollY
            }

            when (view.effectDragMode) {
                null -> Log.w(TAG, "Unhandled state - null")
                DragMode.EFFECT -> {
                    updateViewLocation(view, x, y)
                    // Perform vertical scroll
                    performVerticalScroll(y)
                    if (actionCallback?.supportsTimelineCountIncrement == true) {
                        actionCallback?.changeIncrementCountShadowVisibility(
                            isFingerInTopOutside(y),
                            isFingerInBottomOutside(y)
                        )
                    }
                }
                DragMode.LEFT_POINTER -> updateViewWidthLeft(view, (x - previousX).roundToInt())
                DragMode.RIGHT_POINTER -> updateViewWidthRight(view, (x - previousX).roundToInt())
            }

            // Perform horizontal scroll
            performHorizontalScroll(x)

            previousX = x

            requestLayout()

            //update resource
            val timedEffect = getTimedEffect(view) ?: return
            if (actionCallback?.shouldUpdateEffectViewImmediately(timedEffect) == true) {
                actionCallback?.recalculateEffect(getResultEffect(view, y))?.let {
                    setTimedEffect(view, it)
                    timelineViewProvider.updateViewIfNeeded(
                        getContentView(view),
                        it,
                        timedEffect,
                        timeMsPerPixel
                    )
                }
            }
        }

        override fun onEnd(view: View, y: Float) {
            // Reset the previous X position value of the track to be able to handle the new drag movements of next same track
            previousX = -1f
            initialY = -1f

            // Restore the previous track's colorfilter
            val viewColor = getContentView(view).getTag(R.id.tag_color_filter_color) as? Int
                ?: 0
            // The colour saved at creation is restored, not the drag colour. A missing tag gives
            // 0.
            val backgroundColor = viewColor
            setColorFilter(getContentView(view), backgroundColor)

            if (allowForDrop(view, y)) {
                val startPosition = actionCallback?.getStartPosition() ?: 0
                val dragEnd = getResultEffect(view, y)

                // Notify the new size/position of the effect
                actionCallback?.onEffectChanged(dragEnd)

                // Calculate the position of the edited edge of the view
                val movement = when (view.effectDragMode) {
                    // The edge position is made relative to the current horizontal position, so
                    // changePosition moves the timeline to the edited edge.
                    DragMode.RIGHT_POINTER ->
                        (view.x +
                                getContentView(view).width -
                                startPosition -
                                previousPosition).roundToInt()
                    DragMode.LEFT_POINTER ->
                        (view.x - startPosition - previousPosition).roundToInt()
                    else -> 0
                }

                // Move the timeline to the edited edge of the view
                actionCallback?.changePosition(movement)
            } else {
                // Invalidate current ui track views by refreshing them, so we may rollback
                // whatever drag&drop position has been applied to track views.
                invalidateTrackViews()
            }

            // The row-increment shadows are hidden at every drag end, whether or not the drop was
            // accepted.
            actionCallback?.changeIncrementCountShadowVisibility(false, false)

            if (view is TimelinePointersView) {
                view.activateCurrentPointer(false)
            }

            hotFixAudioTrackOverlapping(view)
        }

        /**
         * Incrementing the row count here is a side effect. Every call with the finger outside the
         * rows triggers it, and getResultEffect can also be reached from onLocation.
         */
        private fun calculateResultTimelineIndex(
            viewY: Float,
            currentMode: DragMode,
            fingerY: Float
        ): Int {
            val currentTimelineCount = timelineCount
            when {
                currentMode != DragMode.EFFECT -> return getTimelineIndexFor(viewY)
                actionCallback?.supportsTimelineCountIncrement == true -> when {
                    isFingerInTopOutside(fingerY) -> {
                        actionCallback?.incrementTimelineCount(true)
                        return 0
                    }
                    isFingerInBottomOutside(fingerY) -> {
                        actionCallback?.incrementTimelineCount(false)
                        // The old count is the index of the row appended at the bottom.
                        return currentTimelineCount
                    }
                    else -> return getTimelineIndexFor(viewY)
                }
                else -> return getTimelineIndexFor(viewY)
            }
        }

        private fun getResultEffect(view: View, y: Float): TimedEffect {
            val currentTimedEffect = getTimedEffect(view) ?: error("Timed effect is null!")
            val startPosition = actionCallback?.getStartPosition() ?: 0
            // This converts container x back to milliseconds. For example, x 130, start 30 and
            // 0.05 gives 2000 ms. The duration is taken from the content width the same way.
            val restrictedPosition = ((view.x - startPosition) / timeMsPerPixel).roundToLong()
            val newIndex = calculateResultTimelineIndex(view.y, view.effectDragMode ?: DragMode.EFFECT, y)
            val effectDurationMs = (getContentView(view).width / timeMsPerPixel).roundToLong()
            return when (currentTimedEffect) {
                is EditorMusicEffect -> {
                    currentTimedEffect.copy(
                        startOnTimelineMs = restrictedPosition,
                        timelineIndex = newIndex
                    )
                }
                is ObjectEffect.TextEffect -> {
                    currentTimedEffect.copy(
                        startOnTimelineMs = restrictedPosition,
                        effectDurationMs = effectDurationMs,
                        timelineIndex = newIndex
                    )
                }
                is ObjectEffect.StickerEffect -> {
                    currentTimedEffect.copy(
                        startOnTimelineMs = restrictedPosition,
                        effectDurationMs = effectDurationMs,
                        timelineIndex = newIndex
                    )
                }
                is ObjectEffect.BlurEffect -> {
                    currentTimedEffect.copy(
                        startOnTimelineMs = restrictedPosition,
                        effectDurationMs = effectDurationMs,
                        timelineIndex = newIndex
                    )
                }
                else -> error("Not supported effect type")
            }
        }

        private fun updateViewLocation(view: View, x: Float, y: Float) {
            // Update drag view position on the timeline
            val newPosition = restrictDragX(view.x + x - previousX)
            view.x = newPosition

            // The raw view top is snapped to the nearest row top that lies inside the visible
            // scroll window.
            val newY = restrictDragY(y - initialY + scrollY)
            view.y = newY

            val viewColor = getContentView(view).getTag(R.id.tag_color_filter_color) as? Int
                ?: 0
            // Check if drag is allowed and get corresponding color of view background
            val backgroundColor = getTrackActiveDragColor(viewColor, allowForDrop(view, y))
            setColorFilter(getContentView(view), backgroundColor)
        }

        private fun performHorizontalScroll(position: Float) {
            val current = SystemClock.elapsedRealtime()

            // Horizontal edge scrolling fires at most once per 30 ms.
            if (current - previousHorizontalScrollUpdateTime >= HORIZONTAL_SCROLL_UPDATE_DELAY_MS){
                val width = visibleAreaRect.width()

                // With width 1000 and 0.1, a finger beyond 900 adds one step to the accumulated
                // offset and a finger below 100 removes one. Anywhere else resets the offset to 0.
                val targetPosition = when {
                    // Move view to the right
                    position > width * (1 - scrollableAreaPercent) -> {
                        currentScrollOffset + scrollInitialOffset
                    }
                    // Moves view to the left
                    position < width * scrollableAreaPercent -> {
                        currentScrollOffset - scrollInitialOffset
                    }
                    // Reset position to zero
                    else -> 0
                }

                actionCallback?.changePosition(targetPosition)
                currentScrollOffset = targetPosition
                previousHorizontalScrollUpdateTime = current
            }
        }

        private fun performVerticalScroll(position: Float) {
            val current = SystemClock.elapsedRealtime()

            // Vertical edge scrolling fires at most once per 400 ms. Each step is exactly one row
            // plus its margin.
            if (current - previousVerticalScrollUpdateTime >= VERTICAL_SCROLL_UPDATE_DELAY_MS){
                val offset = when {
                    // Scroll up when the finger is near the top edge
                    position < visibleAreaRect.top + timelineHeight / 2 -> {
                        -(timelineHeight + singleLineVerticalMargin)
                    }
                    // Scroll down when the finger is near the bottom edge
                    position > visibleAreaRect.bottom - timelineHeight / 2 -> {
                        timelineHeight + singleLineVerticalMargin
                    }
                    // No scroll otherwise
                    else -> 0
                }
                // An offset of 0 still restarts the scroller, which stops any fling in progress.
                scroller.startScroll(0, scrollY, 0, offset)
                isScrollerIdle = false
                previousVerticalScrollUpdateTime = current
            }
        }

        private fun hotFixAudioTrackOverlapping(view: View) {
            // The dropped view is raised above its siblings again after the drop has been
            // processed.
            view.bringToFront()
        }
    }

    @ColorInt
    private fun getTrackActiveDragColor(@ColorInt colorInt: Int, isValid: Boolean) : Int {
        val backgroundColor = if (isValid) colorInt else trackDragInvalidColor
        // Only the alpha is replaced. trackDragAlpha is clamped to 0..255 at init.
        return ColorUtils.setAlphaComponent(backgroundColor, trackDragAlpha)
    }
}

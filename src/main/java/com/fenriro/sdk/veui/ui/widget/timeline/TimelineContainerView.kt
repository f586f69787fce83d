/*
 * Scrolls a set of stacked timeline views under a centre player line, keeping one pixel offset,
 * currentPosition, and converting it to and from milliseconds with pixelsPerMs. Touches pass
 * through dispatchTouchEvent to a scale detector and a gesture detector. Finger scrolls, flings
 * and scroll requests from child views all go through scrollTimelineBy, which clamps the offset
 * and reports milliseconds to the host. setPlayerPosition takes the opposite path, from
 * milliseconds to pixels, without reporting back. The three child callbacks give the video, effect
 * and single views the start offset, the current offset and the limit so they draw relative to the
 * player line, and they forward the children's events to the host.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Bitmap
import android.os.ParcelUuid
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.OverScroller
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.databinding.ViewMediaTimelineContainerBinding
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The timeline of the trimmer and the timeline editors: the video clips (with transitions), the
 * effect rows or the applied-effect line below them, and a player line in the middle. It scrolls
 * horizontally under the player line (and scales when the host allows it); the position is
 * reported in milliseconds.
 */
internal class TimelineContainerView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * What the timeline asks its host, and what it tells it. Every member has a default, so hosts
     * override what they use.
     */
    interface ActionCallback {
        /**
         * Checked at the start of each pinch; while false, pinches never reach the video timeline.
         */
        val supportsScale: Boolean get() = false
        /**
         * The effect container reads this and supportsTimelineCountIncrement through
         * effectsCallback on each access, not once.
         */
        val supportsTimePointers: Boolean get() = false
        val supportsTimelineCountIncrement: Boolean get() = false

        /**
         * Required; the video timeline reads it through videoCallback, which uses 1.25 when no
         * host callback is set.
         */
        fun getAspectRatio(): Float
        /**
         * Formats both duration labels here as well; with no host set, the labels become empty
         * strings.
         */
        fun getFormattedDuration(durationMs: Long): String
        fun onLoadThumbs(thumbParams: TimelineVideoContainerView.ThumbParams)

        /**
         * Forwarded to the video view, and getMinEffectDurationMs to the effect container; both
         * are 0 when not overridden or when no callback is set.
         */
        fun getMinRangeDurationMs(): Long = 0L
        fun getMinEffectDurationMs(): Long = 0L
        fun onAddVideoClicked() = Unit
        fun onTransitionClicked(data: TransitionData) = Unit
        fun onVideoRangeClicked(range: VideoRecordRange?) = Unit
        fun onVideoRangeChanged(range: VideoRecordRange) = Unit
        fun onVideoRangeLongClicked(range: VideoRecordRange) = Unit
        fun onTimelineDurationChanged(durationMs: Long) = Unit

        /**
         * The position under the player line changed; [fromUser] when the user scrolled.
         */
        fun onPositionChanged(position: Long, needUpdate: Boolean, fromUser: Boolean) = Unit
        /**
         * Fired once per scroll gesture, on its first horizontal move, and also at each pinch
         * start and at each drag start in the video or effect views.
         */
        fun onActionStarted(action: TimelineAction) = Unit
        fun onEffectChanged(effect: TimedEffect) = Unit
        fun changeEffectSelection(willBeSelectedItem: TimedEffect?) = Unit
        fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean = false
        fun recalculateEffect(effect: TimedEffect): TimedEffect? = null
        fun incrementTimelineCount(topColumn: Boolean) = Unit
    }

    /**
     * Passing this as parent attaches the inflated children directly to this ConstraintLayout.
     */
    private val binding = ViewMediaTimelineContainerBinding.inflate(LayoutInflater.from(context), this)

    private var actionCallback: ActionCallback? = null
    private var mode = TimelineMode.SINGLE
    /**
     * When false, dispatchTouchEvent drops every event, so neither the gestures nor the children
     * see touches.
     */
    private var touchEnabled = true

    /** Pixels scrolled from the start of the timeline. */
    private var currentPosition = 0

    /** Pixels per millisecond, as the video timeline computed them. */
    private var pixelsPerMs = 0.0
    /**
     * The sum of clip durations; together with pixelsPerMs it sets the scroll limit through
     * maxPosition.
     */
    private var totalDurationMs = 0L
    /**
     * Set on the first horizontal scroll of a gesture and cleared on ACTION_UP or ACTION_CANCEL.
     * While it is set, setPlayerPosition is ignored, so playback cannot pull the timeline away
     * from the finger.
     */
    private var isUserScrolling = false

    /**
     * Used only to animate flings; currentPosition remains the value that every view reads.
     */
    private val scroller = OverScroller(context)

    /**
     * The scroll limit in pixels: for example, 10 000 ms at 0.05 px/ms gives 500. Until
     * pixelsPerMs is known it is 0, which keeps the timeline at its start.
     */
    private val maxPosition: Int
        get() = (totalDurationMs * pixelsPerMs).roundToInt()

    /**
     * Half the view width, because the player line sits in the middle; children offset their
     * content by this amount to put position 0 under it.
     */
    private val startPosition: Int
        get() = width / 2

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            // A new touch stops any running fling, so the finger takes over from the current
            // position.
            scroller.forceFinished(true)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Only mostly horizontal moves scroll the timeline; for example, distanceX 3 with
            // distanceY 10 is ignored.
            if (abs(distanceX) < abs(distanceY)) return false
            if (!isUserScrolling) {
                isUserScrolling = true
                actionCallback?.onActionStarted(TimelineAction.SCROLL)
            }
            // distanceX is the previous x minus the current x, so dragging left gives a positive
            // value and moves forward in time.
            scrollTimelineBy(distanceX.roundToInt(), fromUser = true)
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // The velocity is negated because a rightward flick must scroll back toward the start;
            // the fling is bounded to 0..maxPosition, with no overshoot.
            scroller.fling(currentPosition, 0, -velocityX.toInt(), 0, 0, maxPosition, 0, 0)
            // flingRunnable then advances the position on each animation frame.
            postOnAnimation(flingRunnable)
            return true
        }
    })

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // The cumulative factor for the current pinch, reset to 1 at each start, so the video view
        // gets the total scale since the pinch began: factors 1.1 and then 1.2 give 1.32.
        private var scale = 1f

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            // Returning false makes the detector ignore the rest of this pinch, so a host without
            // scale support leaves the timeline unscaled.
            if (actionCallback?.supportsScale != true) return false
            scale = 1f
            actionCallback?.onActionStarted(TimelineAction.SCALE)
            binding.timelineVideoTimelineView.onScaleStarted()
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scale *= detector.scaleFactor
            binding.timelineVideoTimelineView.setScale(scale)
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            binding.timelineVideoTimelineView.onScaleFinished()
        }
    })

    private val flingRunnable = object : Runnable {
        override fun run() {
            // computeScrollOffset returns false once the fling ends, which stops the rescheduling.
            if (scroller.computeScrollOffset()) {
                // Moves by the difference from the current offset, so a fling gets the same
                // clamping and host reports as a finger scroll.
                scrollTimelineBy(scroller.currX - currentPosition, fromUser = true)
                postOnAnimation(this)
            }
        }
    }

    private val videoCallback = object : TimelineVideoContainerView.ActionCallback {
        override val aspectRatio: Float
            get() = actionCallback?.getAspectRatio() ?: 1.25f
        override val minRangeDurationMs: Long
            get() = actionCallback?.getMinRangeDurationMs() ?: 0L
        override val startPosition: Int
            get() = this@TimelineContainerView.startPosition
        override val currentPosition: Int
            get() = this@TimelineContainerView.currentPosition

        override fun onDragActionStarted() {
            actionCallback?.onActionStarted(TimelineAction.DRAG)
        }

        override fun onLoadThumbs(params: TimelineVideoContainerView.ThumbParams) {
            actionCallback?.onLoadThumbs(params)
        }

        override fun onTimeValueCalculated(timeMs: Double) {
            // The value the video view computes is stored as pixelsPerMs and passed on to the
            // effect container; the label and the children are then redrawn at the new scale.
            pixelsPerMs = timeMs
            binding.timelineEffectContainerView.setTimeMsPerPixel(timeMs)
            updatePositionViews()
        }

        override fun onVideoRangeChanged(range: VideoRecordRange) {
            actionCallback?.onVideoRangeChanged(range)
        }

        override fun onVideoRangeClicked(range: VideoRecordRange?) {
            actionCallback?.onVideoRangeClicked(range)
        }

        override fun onVideoRangeLongClicked(range: VideoRecordRange) {
            actionCallback?.onVideoRangeLongClicked(range)
        }

        // Scroll requests from the video view take the same clamped path as finger scrolls and are
        // reported with fromUser true.
        override fun changePosition(pixels: Int) {
            scrollTimelineBy(pixels, fromUser = true)
        }

        override fun getFormattedDuration(durationMs: Long): String =
            actionCallback?.getFormattedDuration(durationMs).orEmpty()

        override fun onTransitionIconClicked(data: TransitionData) {
            actionCallback?.onTransitionClicked(data)
        }
    }

    private val effectsCallback = object : TimelineEffectsContainerView.ActionCallback {
        override fun getMinEffectDurationMs(): Long = actionCallback?.getMinEffectDurationMs() ?: 0L
        override fun getStartPosition(): Int = startPosition
        override fun getMaxPosition(): Int = maxPosition
        override fun getCurrentPosition(): Int = currentPosition

        override fun switchEffectSelection(timedEffect: TimedEffect?) {
            actionCallback?.changeEffectSelection(timedEffect)
        }

        override fun onEffectChanged(timedEffect: TimedEffect) {
            actionCallback?.onEffectChanged(timedEffect)
        }

        override fun changePosition(offset: Int) {
            scrollTimelineBy(offset, fromUser = true)
        }

        override fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean =
            actionCallback?.shouldUpdateEffectViewImmediately(effect) ?: false

        override fun recalculateEffect(effect: TimedEffect): TimedEffect? = actionCallback?.recalculateEffect(effect)

        override val supportsTimelineCountIncrement: Boolean
            get() = actionCallback?.supportsTimelineCountIncrement ?: false

        override fun incrementTimelineCount(topColumn: Boolean) {
            actionCallback?.incrementTimelineCount(topColumn)
        }

        override val supportsTimePointers: Boolean
            get() = actionCallback?.supportsTimePointers ?: false

        override fun changeShadowVisibility(visibleStart: Boolean, visibleEnd: Boolean) {
            binding.timelineEffectContainerTopShadowView.isVisible = visibleStart
            binding.timelineEffectContainerBottomShadowView.isVisible = visibleEnd
        }

        override fun changeIncrementCountShadowVisibility(visibleStart: Boolean, visibleEnd: Boolean) {
            binding.timelineEffectContainerTopIncrementIndicatorView.isVisible = visibleStart
            binding.timelineEffectContainerBottomIncrementIndicatorView.isVisible = visibleEnd
        }

        override fun onDragActionStarted() {
            actionCallback?.onActionStarted(TimelineAction.DRAG)
        }
    }

    private val singleCallback = object : TimelineSingleView.ActionCallback {
        override fun getStartPosition(): Int = startPosition
        override fun getCurrentPosition(): Int = currentPosition
        override fun getMaxPosition(): Int = maxPosition
    }

    init {
        binding.timelineVideoTimelineView.actionCallback = videoCallback
        binding.timelineEffectContainerView.actionCallback = effectsCallback
        binding.timelineSingleTimelineView.actionCallback = singleCallback
        binding.timelineAddVideo.setOnClickListener { actionCallback?.onAddVideoClicked() }
        // Starting in SINGLE mode makes only the matching one of the single view and the effect
        // container visible from the outset.
        setMode(TimelineMode.SINGLE)
    }

    fun setActionCallback(callback: ActionCallback?) {
        actionCallback = callback
    }

    /**
     * Each of the two views is shown only for its own mode; the video timeline stays visible
     * whatever the mode.
     */
    fun setMode(mode: TimelineMode) {
        this.mode = mode
        binding.timelineSingleTimelineView.isVisible = mode == TimelineMode.SINGLE
        binding.timelineEffectContainerView.isVisible = mode == TimelineMode.MULTI
    }

    fun setShouldSetThumbsParamsDirectly(value: Boolean) {
        binding.timelineVideoTimelineView.shouldSetThumbsParamsDirectly = value
    }

    fun showVideoVolume(show: Boolean) {
        binding.videoVolumeView.isVisible = show
    }

    fun setVideoVolumeString(text: String) {
        binding.videoVolumeView.setVolumeText(text)
    }

    fun supportsTransitions(value: Boolean) {
        binding.timelineVideoTimelineView.supportsTransitions(value)
    }

    fun setSupportsGallery(value: Boolean) {
        binding.timelineAddVideo.isVisible = value
    }

    /**
     * The add button stays visible but dims when no more sources may be added.
     */
    fun availableToAddNewSources(available: Boolean) {
        binding.timelineAddVideo.alpha = if (available) 1f else DISABLED_ALPHA
    }

    fun setEnabledTouch(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun setVideoRanges(ranges: List<VideoRecordRange>, transitions: List<TransitionData> = emptyList()) {
        binding.timelineVideoTimelineView.setVideoRanges(ranges, transitions)
    }

    fun setSelectedRange(range: VideoRecordRange?) {
        binding.timelineVideoTimelineView.setSelectedRange(range)
    }

    fun setThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        binding.timelineVideoTimelineView.setThumbsMeta(meta)
    }

    fun setThumbs(thumbs: Map<ParcelUuid, List<Bitmap>>) {
        binding.timelineVideoTimelineView.setThumbs(thumbs)
    }

    fun updateTotalDuration(durations: List<Long>) {
        // The total is a plain sum: clips of 3 000 and 4 500 ms give 7 500 ms.
        updateTotalDuration(durations.sum())
    }

    fun updateTotalDuration(durationMs: Long) {
        // Changing the total moves the scroll limit; the offset itself is clamped again at the
        // next scroll or player update.
        totalDurationMs = durationMs
        binding.timelineContainerTotalDuration.text = actionCallback?.getFormattedDuration(durationMs).orEmpty()
        actionCallback?.onTimelineDurationChanged(durationMs)
        updatePositionViews()
    }

    /**
     * Moves the timeline so that [positionMs] is under the player line; ignored while the user
     * scrolls it.
     */
    fun setPlayerPosition(positionMs: Long) {
        // A running fling also blocks updates, so the animation finishes from where the user sent
        // it.
        if (isUserScrolling || !scroller.isFinished) return
        // Converts milliseconds to pixels and clamps the result: 2 000 ms at 0.05 px/ms is 100 px.
        // The maxOf guard keeps the range valid while maxPosition is 0. No onPositionChanged is
        // sent here, because the player is the source of the position.
        currentPosition = (positionMs * pixelsPerMs).roundToInt().coerceIn(0, maxOf(0, maxPosition))
        updatePositionViews()
    }

    fun setPlayerPosition(positionMs: Int) = setPlayerPosition(positionMs.toLong())

    fun setTimelineViewProvider(provider: TimelineViewProvider) {
        binding.timelineEffectContainerView.timelineViewProvider = provider
    }

    fun setTimelineCount(count: Int) {
        binding.timelineEffectContainerView.timelineCount = count
    }

    fun setMaxVisibleTimelineCount(count: Int) {
        binding.timelineEffectContainerView.maxVisibleTimelineCount = count
    }

    fun submitEffectList(effects: List<TimedEffect>) {
        binding.timelineEffectContainerView.setEffectsInfo(effects)
    }

    fun setSelectedEffect(effect: TimedEffect?) {
        binding.timelineEffectContainerView.setSelectedEffect(effect)
    }

    fun startApplyingEffect(effect: TimedEffect?) {
        // Hands the current pixel offset to the single view as the start of the applying span;
        // stopApplyingEffect hands over the offset at that later moment.
        binding.timelineSingleTimelineView.startApplying(currentPosition)
    }

    fun stopApplyingEffect(effect: TimedEffect?) {
        binding.timelineSingleTimelineView.stopApplying(currentPosition)
    }

    fun removeLastAppliedEffect() {
        binding.timelineSingleTimelineView.removeLastEffect()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Returning false here drops the event before any detector or child sees it.
        if (!touchEnabled) return false
        // A clip being dragged keeps the gesture for itself.
        if (!binding.timelineVideoTimelineView.isDragInProgress) {
            // The scale detector sees each event first; scroll and fling handling is skipped
            // during a pinch, so two fingers do not also scroll.
            scaleDetector.onTouchEvent(ev)
            if (!scaleDetector.isInProgress) gestureDetector.onTouchEvent(ev)
        }
        // This runs even during a clip drag, so player updates resume once any gesture ends.
        if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
            isUserScrolling = false
        }
        // Children still receive the event, but the method returns true whenever touches are
        // enabled, so the rest of the gesture keeps arriving here.
        return super.dispatchTouchEvent(ev) || true
    }

    private fun scrollTimelineBy(dx: Int, fromUser: Boolean) {
        // Clamps the offset to 0..maxPosition: at 480 of 500, a dx of 50 lands on 500.
        val newPosition = (currentPosition + dx).coerceIn(0, maxOf(0, maxPosition))
        // Returning early when nothing moved avoids repeated position callbacks at either end.
        if (newPosition == currentPosition) return
        currentPosition = newPosition
        updatePositionViews()
        // Converts pixels back to milliseconds, truncating: 100 px at 0.05 px/ms is 2 000 ms. With
        // no scale known yet, the host gets 0.
        val positionMs = if (pixelsPerMs > 0) (currentPosition / pixelsPerMs).toLong() else 0L
        actionCallback?.onPositionChanged(positionMs, true, fromUser)
    }

    private fun updatePositionViews() {
        val positionMs = if (pixelsPerMs > 0) (currentPosition / pixelsPerMs).toLong() else 0L
        // Only the current-time label is set here; the children read currentPosition through their
        // callbacks when they redraw.
        binding.timelineContainerCurrentDuration.text = actionCallback?.getFormattedDuration(positionMs).orEmpty()
        binding.timelineVideoTimelineView.invalidate()
        binding.timelineEffectContainerView.invalidate()
        binding.timelineSingleTimelineView.invalidate()
    }

    private companion object {
        const val DISABLED_ALPHA = 0.4f
    }
}

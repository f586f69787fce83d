/*
 * Combines a seek bar, a thumbnail strip and an effects overlay into one timeline, and converts
 * between a playback position and the seek bar's pixel progress. setDuration stores the duration
 * and widthToProgressRatio, which is pixels per position unit. It waits for layout if the width is
 * not yet known. User drags are mapped back to a position and passed to actionCallback, but only
 * while the view is shown. Effect editing follows a startEffect, updateEffect, stopEffect sequence
 * that delegates to TimelineEffectsViewHelper, whose history stack also drives undo, clear and
 * restore.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewTimelineEditorBinding
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.TimelineEffectsViewHelper
import com.fenriro.sdk.veui.ext.deepCopy
import java.util.ArrayList
import java.util.Stack

internal class TimeLineEditorView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    interface ActionCallback {
        fun onProgressChanged(position: Int)
        fun onUserStartTrackingTimeline()
        fun onUserStopTrackingTimeline()
        fun onLoadThumbs(params: ThumbnailsView.ThumbParams)
        fun getThumbAspect(): Float
    }

    /**
     * Holds the effect history stack; every effect edit, undo and restore goes through it, and
     * each result is assigned to the effects view.
     */
    private var timeEffectViewHelper = TimelineEffectsViewHelper()

    private val binding: ViewTimelineEditorBinding =
        ViewTimelineEditorBinding.inflate(LayoutInflater.from(context), this)
    var actionCallback: ActionCallback? = null

    /**
     * Duration and position use the same unit; the ratio stays 0.0 until setDuration runs after
     * layout with a nonzero duration.
     */
    private var duration: Int = 0
    private var position: Int = 0
    private var widthToProgressRatio: Double = 0.0

    private val progressChangeCallback = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                // Turns pixel progress back into a position, e.g. width 1080 and duration 10800
                // give ratio 0.1, so progress 540 becomes position 5400. With ratio 0.0 the raw
                // progress is used.
                position = if (widthToProgressRatio == 0.0) progress else (progress / widthToProgressRatio).toInt()
                // isShown is false if this view or any ancestor is not visible, so hidden
                // timelines report nothing.
                if (isShown) actionCallback?.onProgressChanged(position)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            if (isShown) actionCallback?.onUserStartTrackingTimeline()
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            if (isShown) actionCallback?.onUserStopTrackingTimeline()
        }
    }

    init {
        clipChildren = false
        // The attributes are read inside apply and the typed array is recycled once all of them
        // have been used.
        context.obtainStyledAttributes(attr, R.styleable.TimeLineEditorView).apply {

            val thumbResId = getResourceId(
                R.styleable.TimeLineEditorView_timeline_editor_seekbar_thumb,
                R.drawable.ic_editor_thumb
            )
            // This is a color resource id, not a color value; setupSeekbar resolves it with
            // ContextCompat.getColor.
            val thumbColor = getResourceId(
                R.styleable.TimeLineEditorView_timeline_editor_seekbar_thumb_color,
                android.R.color.white
            )

            val thumbnailsViewHeight = getDimensionPixelSize(
                R.styleable.TimeLineEditorView_timelineThumbnailsViewHeight,
                context.resources.getDimensionPixelSize(R.dimen.timeline_overlay_height)
            )

            // Overrides the inflated layout height of the thumbnail strip; the effects view gets
            // the same treatment below with its own attribute.
            binding.timelineThumbNailsView.layoutParams =
                binding.timelineThumbNailsView.layoutParams.apply {
                    height = thumbnailsViewHeight
                }

            val effectsViewAlpha = getFloat(
                R.styleable.TimeLineEditorView_timelineEffectsViewAlpha,
                1f
            )
            binding.timelineEffectsView.alpha = effectsViewAlpha

            val effectsViewHeight = getDimensionPixelSize(
                R.styleable.TimeLineEditorView_timelineEffectsViewHeight,
                context.resources.getDimensionPixelSize(R.dimen.timeline_overlay_height)
            )

            binding.timelineEffectsView.layoutParams =
                binding.timelineEffectsView.layoutParams.apply {
                    height = effectsViewHeight
                }

            // The same radius rounds both the thumbnail strip and the effects overlay, so their
            // corners line up.
            val cornerRadius = getDimension(R.styleable.TimeLineEditorView_timelineCornerRadius, 0f)
            binding.timelineThumbNailsView.cornerRadius = cornerRadius
            binding.timelineEffectsView.setCornerRadius(cornerRadius)
            setupSeekbar(
                thumbResId,
                getDimensionPixelSize(
                    R.styleable.TimeLineEditorView_timelineThumbWidth,
                    context.resources.getDimensionPixelSize(R.dimen.timeline_editor_thumb_width)
                ),
                getDimensionPixelSize(
                    R.styleable.TimeLineEditorView_timelineThumbHeight,
                    context.resources.getDimensionPixelSize(R.dimen.timeline_editor_thumb_height)
                ),
                thumbColor
            )

        }.recycle()

        binding.timelineThumbNailsView.actionCallback = (object : ThumbnailsView.ActionCallback {
            // Without an outer callback the thumbnail strip falls back to an aspect of 4 / 3.2,
            // which is 1.25.
            override fun getThumbAspect(): Float = actionCallback?.getThumbAspect() ?: (4 / 3.2f)

            override fun onLoadThumbs(params: ThumbnailsView.ThumbParams) {
                actionCallback?.onLoadThumbs(params)
            }
        })
    }

    private fun setupSeekbar(
        @DrawableRes thumbResId: Int,
        thumbWidth: Int,
        thumbHeight: Int,
        @ColorRes thumbColor: Int
    ) {
        val timelineSeekbar = binding.timelineSeekBar
        (ContextCompat.getDrawable(context, thumbResId)?.mutate() as GradientDrawable).apply {
            setSize(thumbWidth, thumbHeight)
            color = ColorStateList.valueOf(ContextCompat.getColor(context, thumbColor))
            timelineSeekbar.thumb = this
        }

        timelineSeekbar.setOnSeekBarChangeListener(progressChangeCallback)
        // Half the thumb width is applied as side padding, e.g. thumb width 24 gives 12 px on each
        // side. This keeps the thumb centre, the thumbnails and the overlays on the same track.
        updateInternalPaddings(thumbWidth / 2)
    }

    private fun updateInternalPaddings(padding: Int) {
        listOf<View?>(binding.timelineSeekBar, binding.timelineThumbNailsView, binding.timelineEffectsView)
            .filterNotNull()
            .forEach { it.setPadding(padding, it.paddingTop, padding, it.paddingBottom) }
    }

    fun getEffectsHistory(): Stack<ArrayList<TimeLineEntryPosition>> {
        return timeEffectViewHelper.effectsHistoryStack
    }

    /**
     * Replaces the helper's history and redraws the overlays from the list that restoreTimeEffects
     * rebuilds from it; pairs with getEffectsHistory.
     */
    fun setEffectsHistory(history: Stack<ArrayList<TimeLineEntryPosition>>) {
        timeEffectViewHelper.effectsHistoryStack = history
        binding.timelineEffectsView.effectsList = timeEffectViewHelper.restoreTimeEffects()
    }

    /**
     * Empties both the history and the displayed list, so removeLastOverlay has nothing left to
     * undo afterwards.
     */
    fun removeAllOverlays() {
        timeEffectViewHelper.effectsHistoryStack.clear()
        binding.timelineEffectsView.effectsList = arrayListOf()
    }

    fun removeLastOverlay() {
        binding.timelineEffectsView.effectsList = timeEffectViewHelper.undoLastTimeEffect()
    }

    fun setDuration(newDuration: Int) {
        // measuredWidth is only reliable once the view has been laid out with no layout pending;
        // otherwise the update is deferred to the next layout change.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            // Progress is measured in pixels: max equals the view width, so a full-width drag
            // reaches max.
            binding.timelineSeekBar.max = measuredWidth
            duration = newDuration
            widthToProgressRatio =
                if (duration == 0) 0.0 else measuredWidth.toDouble() / duration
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
                    // The listener removes itself, so the deferred update runs only once.
                    view.removeOnLayoutChangeListener(this)
                    binding.timelineSeekBar.max = measuredWidth
                    duration = newDuration
                    widthToProgressRatio =
                        if (duration == 0) 0.0 else measuredWidth.toDouble() / duration
                }
            })
        }
    }

    fun setProgressPosition(position: Int) {
        this.position = position
        // Converts a position to pixel progress, e.g. 5400 × 0.1 gives 540; while the ratio is 0.0
        // the progress stays 0.
        binding.timelineSeekBar.progress = (position * widthToProgressRatio).toInt()
    }

    fun setThumbs(thumbs: List<Bitmap>) {
        binding.timelineThumbNailsView.setThumbs(thumbs)
    }

    fun setThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        binding.timelineThumbNailsView.setThumbsMeta(meta)
    }

    fun setTimelineClickable(clickable: Boolean) {
        // While the seek bar is disabled, the user cannot drag it, so no drag callbacks fire.
        binding.timelineSeekBar.isEnabled = clickable
    }

    fun startEffect(@ColorInt color: Int) {
        // Progress is a fraction of the duration, e.g. position 3000 with duration 12000 gives
        // 0.25; it relies on setDuration having stored the duration.
        val progress = position.toFloat() / duration
        binding.timelineEffectsView.apply {
            // A deep copy of the current list is given to the helper, so the list object
            // previously shown is not the one handed over.
            effectsList = timeEffectViewHelper.onTouchDown(progress, color, effectsList.deepCopy())
        }
    }

    fun stopEffect() {
        // Hands the current list to the helper to end the effect begun by startEffect.
        timeEffectViewHelper.onTouchUp(binding.timelineEffectsView.effectsList)
    }

    /**
     * The argument shadows the position field and does not change it; only the overlay being drawn
     * is extended.
     */
    fun updateEffect(position: Int) {
        val progress = position.toFloat() / duration
        binding.timelineEffectsView.apply {
            // A null result from onTouchMove keeps the current list, which is reassigned and
            // therefore redrawn anyway.
            effectsList = timeEffectViewHelper.onTouchMove(progress, effectsList) ?: effectsList
        }
    }
}

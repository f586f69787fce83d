/*
 * Wraps a MediaTrimmerView and a sound wave view in one frame, and adds a floating text label that
 * follows the active trim handle. The inner trimmer's events go to a private listener, which first
 * moves the label and then forwards each event to the single external listener.
 * setTrimConfiguration applies the minimum range ratio and trim positions once layout has
 * happened, and only then sets isReady. The other setters pass values straight to the inner views.
 */
package com.fenriro.android.sdk.ve.timeline.music.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Range
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import com.fenriro.android.sdk.ve.timeline.databinding.ViewMediaTrimmerContainerBinding
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.android.sdk.ve.timeline.trimmer.TrimmerData

internal class MediaTrimmerContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding =
        ViewMediaTrimmerContainerBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Only one external listener is kept, and setting another replaces it; events that arrive
     * before any is set still move or hide the label.
     */
    private var externalListener: MediaTrimmerView.OnTrimmerChangeListener? = null

    /**
     * Becomes true once a trim configuration has been applied, and nothing here resets it to
     * false.
     */
    var isReady: Boolean = false
        private set

    val mode: Int
        get() = binding.mediaTrimmerView.mode

    val playerPositionProgress: Float
        get() = binding.mediaTrimmerView.getPlayerPositionProgress()

    val rangePositionsProgress: Range<Float>
        get() = binding.mediaTrimmerView.getRangePositionsProgress()

    private val trimmerListener = object : MediaTrimmerView.OnTrimmerChangeListener {

        override fun onTrimPositionsChanged(
            contentRange: Range<Float>,
            fromUser: Boolean
        ) {
            // The label is moved before forwarding, so the external listener sees it already
            // placed for the new range.
            positionTrimmerView(contentRange)
            externalListener?.onTrimPositionsChanged(contentRange, fromUser)
        }

        override fun onLeftPointerPressed() {
            externalListener?.onLeftPointerPressed()
        }

        override fun onLeftPointerReleased() {
            // Releasing either pointer hides the label; setTrimmerPositionText with non-null text
            // shows it again.
            binding.audioTrimmerPositionTextView.isVisible = false
            externalListener?.onLeftPointerReleased()
        }

        override fun onRightPointerPressed() {
            externalListener?.onRightPointerPressed()
        }

        override fun onRightPointerReleased() {
            binding.audioTrimmerPositionTextView.isVisible = false
            externalListener?.onRightPointerReleased()
        }
    }

    init {
        binding.mediaTrimmerView.onTrimmerChangeListener = trimmerListener
    }

    /**
     * Treats range values as percentages and centres the label over the active bound. For example,
     * in mode 1 with lower 25, content width 400, margin start 16, content start 20 and label
     * width 60, x is 0.25*400+16+20=136 and the label's x becomes 106. Any other mode leaves the
     * label where it is.
     */
    private fun positionTrimmerView(range: Range<Float>) {
        val trimmerView = binding.mediaTrimmerView

        // Mode 1 follows the lower bound of the range, mode 2 the upper one
        val p = when (trimmerView.mode) {
            1 -> range.lower
            2 -> range.upper
            else -> null
        }

        if (p != null) {
            val x = p / 100 * trimmerView.getContentAreaWidth() + ((trimmerView.layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0) + trimmerView.getContentAreaStart()
            val offsetX = binding.audioTrimmerPositionTextView.width / 2
            binding.audioTrimmerPositionTextView.x = (x - offsetX)
        }
    }

    fun setTrimmerData(trimmerData: TrimmerData) {
        binding.mediaTrimmerView.setFadeDurations(trimmerData)
    }

    fun setTrimConfiguration(minRangeRatio: Float, progressRange: Range<Float>) {
        // The ratios are applied at once only when this view is laid out and no new layout is
        // pending; otherwise each call adds a listener that removes itself first, so it runs once
        // on the next layout pass.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            binding.mediaTrimmerView.setMinRangeRatio(minRangeRatio)
            binding.mediaTrimmerView.setTrimPositionsRatio(progressRange)
            isReady = true
        } else {
            addOnLayoutChangeListener(
                object : View.OnLayoutChangeListener {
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
                        binding.mediaTrimmerView.setMinRangeRatio(minRangeRatio)
                        binding.mediaTrimmerView.setTrimPositionsRatio(progressRange)
                        isReady = true
                    }
                }
            )
        }
    }

    fun setContentData(data: SoundRawData?, duration: Long) {
        binding.soundWaveView.setSoundData(data, duration, duration, 0L)
    }

    fun setCustomBackground(@DrawableRes backgroundRes: Int) {
        binding.soundWaveView.setBackgroundResource(backgroundRes)
    }

    fun setOnTrimmerChangeListener(listener: MediaTrimmerView.OnTrimmerChangeListener) {
        externalListener = listener
    }

    fun setOnTrimmerCursorChangeListener(listener: MediaTrimmerView.OnTrimmerCursorChangeListener) {
        binding.mediaTrimmerView.onTrimmerCursorChangeListener = listener
    }

    fun setPlayerPositionRatio(ratio: Float) {
        binding.mediaTrimmerView.setPlayerPosition(ratio)
    }

    fun setTrimPointersVisible(visible: Boolean) {
        binding.mediaTrimmerView.trimPointersVisible = visible
    }

    /**
     * Only the label's vertical position is set here; its horizontal position comes from
     * positionTrimmerView.
     */
    fun setTrimmerPositionCoordinates(y: Float) {
        binding.audioTrimmerPositionTextView.y = y
    }

    fun setTrimmerPositionText(text: String?) {
        binding.audioTrimmerPositionTextView.text = text
        // A null text hides the label, and any other text, even an empty one, shows it.
        binding.audioTrimmerPositionTextView.isVisible = text != null
    }
}

/*
 * Draws a track's waveform as evenly spaced vertical bars. Whenever the sound data or the view's
 * size changes, resample cancels any earlier job and asks the sound data for one level per bar,
 * and onDraw scales those levels against the loudest one.
 */
package com.fenriro.android.sdk.ve.timeline.music.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.fenriro.sdk.core.domain.SoundRawData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The waveform of a track: one bar per few pixels, as tall as the sound's average level there,
 * over the part of the track given to [setSoundData].
 */
internal class SoundWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Bars are drawn in white and fill the view's whole height range; the view has no colour
     * attribute.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    /**
     * Converts dp to pixels: at density 3 a bar is 6 px wide, and each bar plus its gap takes 12
     * px.
     */
    private val barWidth = resources.displayMetrics.density * BAR_WIDTH_DP
    private var data: SoundRawData? = null
    private var playDurationMs = 0L
    private var totalDurationMs = 0L
    private var startOffsetMs = 0L
    /**
     * One level per bar from the last finished resample; empty means nothing is drawn.
     */
    private var blocks: List<Float> = emptyList()
    /**
     * The running resample, kept so that a newer one or detaching the view can cancel it.
     */
    private var job: Job? = null

    /** The waveform of [data] over [playDurationMs] from [startOffsetMs]; null clears it. */
    fun setSoundData(data: SoundRawData?, playDurationMs: Long, totalDurationMs: Long, startOffsetMs: Long) {
        this.data = data
        this.playDurationMs = playDurationMs
        this.totalDurationMs = totalDurationMs
        this.startOffsetMs = startOffsetMs
        // Every call starts a new resample, even if the values have not changed.
        resample()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The bar count depends on the width, so a new size needs new levels.
        resample()
    }

    override fun onDetachedFromWindow() {
        // Stops a pending resample so it cannot write blocks or invalidate after the view is
        // detached.
        job?.cancel()
        super.onDetachedFromWindow()
    }

    private fun resample() {
        // Cancelling first means only the newest request writes blocks, so an older result cannot
        // overwrite it.
        job?.cancel()
        val sound = data
        // With no data, or before layout has given the view a width, the old bars are cleared at
        // once and no job starts.
        if (sound == null || width == 0) {
            blocks = emptyList()
            invalidate()
            return
        }
        // A bar and an equal gap per step: a 1080 px view with 6 px bars gets 1080 / 12 = 90 bars.
        val count = width / (barWidth * 2)
        job = CoroutineScope(Dispatchers.Main).launch {
            // The levels cover playDurationMs of the track, starting at startOffsetMs.
            blocks = sound.getResampleData(count, playDurationMs, totalDurationMs, startOffsetMs)
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Draws nothing when there are no levels or all are zero; this also keeps the division
        // below away from zero.
        val peak = blocks.maxOrNull()?.takeIf { it > 0f } ?: return
        val middle = height / 2f
        blocks.forEachIndexed { i, level ->
            val half = level / peak * middle
            val left = i * barWidth * 2
            // Each bar is centred on the middle line, so the loudest block spans the full height
            // and a level at half the peak spans half of it.
            canvas.drawRect(left, middle - half, left + barWidth, middle + half, paint)
        }
    }

    private companion object {
        const val BAR_WIDTH_DP = 2f
    }
}

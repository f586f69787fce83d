package app.rangeseek

import com.obreza.video.edit.view.RangeSeekBarView

/** Told as a thumb of the range bar is dragged; value is its place as a percentage of the video. */
interface RangeSeekBarListener {
    fun onSeekStart(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float)

    fun onSeekMove(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float)

    fun onSeekRelease(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float)

    fun onSeekStop(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float)
}

/*
 * Responds to drags on the trimmer's range bar. Starting a drag removes pending messages with what
 * 2 from messageHandler, pauses the video and shows the play icon. Releasing a thumb turns its
 * percentage into a start or end position and seeks the player when the start changes.
 */
package app.trimmer2

import android.view.View

import app.rangeseek.RangeSeekBarListener

import com.obreza.video.edit.view.RangeSeekBarView
import com.obreza.video.edit.view.VideoTrimmer

class RangeSeekListener(val trimmer: VideoTrimmer) : RangeSeekBarListener {
    override fun onSeekStart(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float) {
        trimmer.messageHandler.removeMessages(2)
        trimmer.binding.videoLoader.pause()
        trimmer.binding.iconVideoPlay.visibility = View.VISIBLE
    }

    override fun onSeekMove(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float) {
    }

    override fun onSeekRelease(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float) {
    }

    override fun onSeekStop(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float) {
        trimmer.binding.seekBar.visibility = View.GONE
        if (index == 0) {
            // value is a percentage of duration: a duration of 60000 and a value of 25 give a
            // start of 15000.
            trimmer.startPosition = trimmer.duration * value / 100L
            val position = trimmer.startPosition
            trimmer.binding.videoLoader.seekTo(position.toInt())
        } else if (index == 1) {
            trimmer.endPosition = trimmer.duration * value / 100L
        }
        trimmer.updateTimeText()
        // Recomputed after either thumb stops, so it tracks the span between the current start and
        // end.
        trimmer.minTrimLength = trimmer.endPosition - trimmer.startPosition
    }
}

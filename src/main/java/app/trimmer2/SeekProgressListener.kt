/*
 * Connects the trimmer's scrub SeekBar to playback: every progress change goes to
 * VideoTrimmer.syncProgress. Touching or releasing the bar pauses the video, shows the play icon
 * and calls notifyProgressListeners with false.
 */
package app.trimmer2

import android.view.View
import android.widget.SeekBar

import com.obreza.video.edit.view.VideoTrimmer

class SeekProgressListener(val trimmer: VideoTrimmer) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        VideoTrimmer.syncProgress(trimmer, progress, fromUser)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        trimmer.messageHandler.removeMessages(2)
        trimmer.binding.videoLoader.pause()
        trimmer.binding.iconVideoPlay.visibility = View.VISIBLE
        trimmer.notifyProgressListeners(false)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        trimmer.messageHandler.removeMessages(2)
        trimmer.binding.videoLoader.pause()
        trimmer.binding.iconVideoPlay.visibility = View.VISIBLE
        // Treats progress as thousandths of the duration: duration 60000 at progress 250 seeks to
        // 15000.
        val mVideoProgress = (trimmer.duration * seekBar.progress / 1000L).toInt()
        trimmer.binding.videoLoader.seekTo(mVideoProgress)
        trimmer.notifyProgressListeners(false)
    }
}

package ui

import com.obreza.video.edit.view.VideoTrimmer

import listeners.VideoProgressListener

/** Moves the trimmer's seek bar with the playback and stops it at the end of the range. */
class ProgressUpdater(val trimmer: VideoTrimmer) : VideoProgressListener {
    override fun updateProgress(time: Int, percent: Float) {
        VideoTrimmer.onPlaybackTick(trimmer, time.toFloat())
    }
}

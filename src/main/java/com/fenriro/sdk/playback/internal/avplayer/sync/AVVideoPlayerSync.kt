package com.fenriro.sdk.playback.internal.avplayer.sync

import com.fenriro.sdk.playback.PlayerState

/** The AV player's video side of the audio-video sync. */
interface AVVideoPlayerSync {
    var videoState: PlayerState

    /** Whether the frame at the time should be dropped to catch up. */
    fun shouldSkipVideoFrame(timestampUs: Long): Boolean

    fun onVideoFrameSkipped()

    /** The time to show the next frame, moved to now when it is late. */
    fun onVideoFrameProcessed(nextTimestampUs: Long): Long

    /** Waits while video runs ahead of audio; gives the time waited in microseconds. */
    fun onVideoFrameDrawPending(window: Int, positionInWindowMs: Long): Long

    fun onVideoFrameDrawProcessed()

    fun resetVideo()

    fun onRestarted()
}

package com.fenriro.sdk.core.encoding.sync

/**
 * Told by a video encoder each time it has encoded a frame, so that audio and video encoding can
 * keep pace with each other.
 */
interface EncoderSync {
    fun setVideoEncoded()
}

package com.fenriro.sdk.core.encoding.sync

/**
 * Paces the frames given to a video encoder: the producer marks a frame as started and may wait
 * until the encoder reports it encoded.
 */
interface EncoderSync {
    /** A frame was handed to the encoder. */
    fun setEncodingStarted()

    /** Blocks until the encoder has encoded what it was given. */
    fun waitForEncodingReady()

    /** The encoder has encoded (drained) its output. */
    fun setVideoEncoded()
}

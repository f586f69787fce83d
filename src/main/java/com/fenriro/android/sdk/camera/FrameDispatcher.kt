package com.fenriro.android.sdk.camera

/** Takes the timestamp of each camera frame pushed to the effect player, for drawing it. */
fun interface FrameDispatcher {
    fun sendDoFrame(timestampNanos: Long)
}

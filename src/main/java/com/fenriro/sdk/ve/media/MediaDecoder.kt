/*
 * Decoder contract: play reports FINISHED, FAILED or PAUSED; the other calls seek, release
 * buffers, stop and clean up.
 */
package com.fenriro.sdk.ve.media

interface MediaDecoder {
    enum class PlayResult {
        FINISHED,
        FAILED,
        PAUSED
    }

    fun play(): PlayResult
    fun seekTo(timeUs: Long)
    fun releaseBuffer(index: Int)
    fun requestStop()
    fun clear()
}

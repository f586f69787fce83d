/*
 * Receives decoded video frames from the player, either as YUV (texture ids plus the raw buffer)
 * or as a single RGB texture, each carrying its decode parameters.
 */
package com.fenriro.sdk.playback.internal

import com.fenriro.sdk.ve.media.DecodeParams
import java.nio.ByteBuffer

/**
 * Listener for video frames received from the player.
 */
interface PlayerVideoFrameListener {
    sealed class Frame(
        val params: DecodeParams
    ) {
        class Yuv(
            val textures: IntArray,
            val data: ByteBuffer,
            params: DecodeParams
        ) : Frame(params)

        class Rgb(
            val tex: Int,
            params: DecodeParams
        ) : Frame(params)
    }

    fun onBeginVideoFrameReceive()
    fun onVideoFrameReceived(frame: Frame?)
}

/*
 * Models what a decoder can hand back: a frame in a ByteBuffer, a frame rendered into a
 * SurfaceTexture with its output lock, end of stream, a failure, or a completed seek. Consumers
 * branch on this sealed hierarchy.
 */
package com.fenriro.sdk.ve.processing

import android.graphics.SurfaceTexture
import com.fenriro.sdk.ve.media.DecodeParams
import com.fenriro.sdk.ve.media.DecoderOutputSurface
import java.nio.ByteBuffer

sealed class DecodedData {
    data class Buffer(
        val params: DecodeParams,
        val dataIndex: Int,
        val data: ByteBuffer,
        val presentationTimeUs: Long,
        val flags: Int
    ) : DecodedData()

    data class Texture(
        val texName: Int,
        val surface: SurfaceTexture,
        val lock: DecoderOutputSurface.SurfaceOutputLock,
        val presentationTimeUs: Long,
        val params: DecodeParams
    ) : DecodedData()

    object Finish : DecodedData()

    data class Error(val exception: Exception) : DecodedData()

    data class SeekPerformed(val seekPositionUs: Long) : DecodedData()
}

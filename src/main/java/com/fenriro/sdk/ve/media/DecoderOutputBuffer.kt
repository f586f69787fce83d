package com.fenriro.sdk.ve.media

import java.nio.ByteBuffer

/**
 * Video Decoder Output settings that provides callback for each decoded frame ByteBuffer
 */
class DecoderOutputBuffer(val callback: FrameListener) : DecoderOutputConfig() {

    /**
     * Called for each decoded frame with the output buffer index, its data, the presentation time
     * in microseconds and the buffer flags.
     */
    interface FrameListener {

        fun onVideoBufferDecoded(
            decodeParams: DecodeParams,
            bufferIndex: Int,
            buffer: ByteBuffer,
            presentationTimeUs: Long,
            flags: Int
        )
    }
}

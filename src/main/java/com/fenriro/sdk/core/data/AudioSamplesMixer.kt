package com.fenriro.sdk.core.data

import java.nio.ByteBuffer

object AudioSamplesMixer {

    /**
     * Runs on first access to the object. Both external functions need this native library loaded.
     */
    init {
        System.loadLibrary("native-core-sdk")
    }

    /**
     * Mix two PCM buffers by summing
     *
     * @param source source buffer to be mixed in target
     * @param target target buffer for mixing in
     * @param volume volume of the source, 256 for full volume
     */
    @JvmStatic
    external fun mixSamples(source: ByteBuffer, target: ByteBuffer, volume: Int)

    /**
     * Fill PCM buffer with zeros
     *
     * @param buffer buffer to be filled in
     */
    @JvmStatic
    external fun erase(buffer: ByteBuffer)

}

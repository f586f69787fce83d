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
     * @param target target buffer for mixing in
     * @param source source buffer to be mixed in target
     * @param countBytes bytes count that must be mixed in target
     */
    @JvmStatic
    external fun mixSamples(target: ByteBuffer, source: ByteBuffer, countBytes: Int)

    /**
     * Fill PCM buffer with zeros
     *
     * @param buffer buffer to be filled in
     */
    @JvmStatic
    external fun erase(buffer: ByteBuffer)

}

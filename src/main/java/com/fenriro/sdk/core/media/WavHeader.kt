/*
 * Format fields from a WAV fmt chunk. WAV_FORMAT_PCM is the audioFormat code for PCM.
 */
package com.fenriro.sdk.core.media

data class WavHeader(
    val audioFormat: Short,
    val channelsCount: Short,
    val sampleRate: Int,
    val bitsPerSample: Short
) {
    companion object {
        const val WAV_FORMAT_PCM = 1.toShort()
    }
}

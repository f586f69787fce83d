/*
 * Writes a 44-byte RIFF/WAVE header for 16-bit PCM, followed by the given bytes, replacing the
 * file's contents.
 */
package com.fenriro.sdk.ve.media

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Writes 16-bit PCM samples as a WAV file.
 */
object WavWriter {
    private const val HEADER_SIZE = 44
    private const val BITS_PER_SAMPLE = 16

    @JvmStatic
    fun makeWav(outputFile: File, wavData: ByteArray, numOfChannels: Int, sampleRate: Int) {
        // Bytes per sample frame: stereo gives 2*16/8 = 4.
        val blockAlign = numOfChannels * BITS_PER_SAMPLE / 8
        val header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray())
            // The RIFF size counts everything after its first 8 bytes, that is 36 plus the data
            // length.
            putInt(HEADER_SIZE - 8 + wavData.size)
            put("WAVEfmt ".toByteArray())
            putInt(16) // size of the fmt chunk
            putShort(1) // PCM
            putShort(numOfChannels.toShort())
            putInt(sampleRate)
            // For 44100 Hz stereo this is 44100*4 = 176400.
            putInt(sampleRate * blockAlign) // bytes per second
            putShort(blockAlign.toShort())
            putShort(BITS_PER_SAMPLE.toShort())
            put("data".toByteArray())
            putInt(wavData.size)
        }
        outputFile.outputStream().use {
            it.write(header.array())
            it.write(wavData)
        }
    }
}

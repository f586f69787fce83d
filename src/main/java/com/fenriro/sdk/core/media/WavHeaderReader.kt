/*
 * Parses just enough of a WAV file to return its format fields. readInternal checks the 12-byte
 * RIFF/WAVE header and then walks the chunks by their 8-byte id and size until it reaches fmt,
 * skipping the others. Any short read, wrong id, or data chunk before fmt ends in null. read also
 * turns open and read errors into null.
 */
package com.fenriro.sdk.core.media

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

object WavHeaderReader {

    /**
     * Each id is its four ASCII bytes packed little-endian, so it matches toInt on the raw bytes.
     */
    private const val RIFF_CHUNK_ID =
        'R'.code or ('I'.code shl 8) or ('F'.code shl 16) or ('F'.code shl 24)
    private const val RIFF_TYPE_ID =
        'W'.code or ('A'.code shl 8) or ('V'.code shl 16) or ('E'.code shl 24)
    private const val FMT_CHUNK_ID =
        'f'.code or ('m'.code shl 8) or ('t'.code shl 16) or (' '.code shl 24)
    private const val DATA_CHUNK_ID =
        'd'.code or ('a'.code shl 8) or ('t'.code shl 16) or ('a'.code shl 24)

    private fun readInternal(input: InputStream): WavHeader? {
        val data = ByteArray(4096)

        var read = input.read(data, 0, 12)
        if (read != 12) {
            return null
        }

        val riffChunkId = data.toInt(0)
        if (riffChunkId != RIFF_CHUNK_ID) {
            return null
        }

        val riffTypeId = data.toInt(8)
        if (riffTypeId != RIFF_TYPE_ID) {
            return null
        }

        while (input.read(data, 0, 8) == 8) {
            val id = data.toInt(0)
            var size = data.toInt(4)
            when (id) {
                FMT_CHUNK_ID -> {

                    // Only the first 16 bytes of fmt are read: format at offset 0, channels at 2,
                    // sample rate at 4 and bits per sample at 14. Any further fmt bytes are left
                    // unread.
                    read = input.read(data, 0, 16)
                    if (read != 16) {
                        return null
                    }

                    return WavHeader(
                        audioFormat = data.toShort(0),
                        channelsCount = data.toShort(2),
                        sampleRate = data.toInt(4),
                        bitsPerSample = data.toShort(14)
                    )
                }

                DATA_CHUNK_ID -> {

                    return null
                }

                else -> {
                    // Chunks are padded to an even length, so an odd size of 7 skips 8 bytes.
                    if (size % 2 == 1) {
                        size++
                    }
                    input.skip(size.toLong())
                }
            }
        }

        return null
    }

    // Little-endian; bytes are masked so that values above 0x7F are not sign-extended
    private fun ByteArray.toInt(start: Int): Int {
        val b1 = this[start].toInt() and 0xFF
        val b2 = this[start + 1].toInt() and 0xFF
        val b3 = this[start + 2].toInt() and 0xFF
        val b4 = this[start + 3].toInt() and 0xFF
        // For example, bytes 44 AC 00 00 give 0xAC44, which is 44100.
        return (b4 shl 24) + (b3 shl 16) + (b2 shl 8) + b1
    }

    private fun ByteArray.toShort(start: Int): Short {
        val b1 = this[start].toInt() and 0xFF
        val b2 = this[start + 1].toInt() and 0xFF
        return ((b2 shl 8) + b1).toShort()
    }

    fun read(path: String): WavHeader? {
        return try {
            FileInputStream(File(path)).use { readInternal(it) }
        } catch (ignored: Throwable) {
            null
        }
    }
}

/*
 * Decodes an audio file to raw PCM bytes, tiles those bytes until they fill loopCount times the
 * original length, and writes the result as a WAV file using the decoded channel count and sample
 * rate. A fractional count keeps a partial final copy. The source file is returned as is for
 * counts up to 1, and null is returned when decoding fails.
 */
package com.fenriro.sdk.veui.domain

import android.content.Context
import android.net.Uri

import androidx.annotation.WorkerThread

import com.fenriro.sdk.ve.media.AudioDecodeWork
import com.fenriro.sdk.ve.media.WavWriter

import java.io.File

import kotlin.math.roundToInt

/**
 * Creates re-repeated replica of an audio file.
 */
class WavRepeatedAudioMaker(private val context: Context) : RepeatedAudioMaker {
    @WorkerThread
    override fun make(source: File, dest: File, loopCount: Double): File? {
        if (loopCount <= 1.0)
            return source
        val decodeResult = AudioDecodeWork.decode(
            context = context,
            sourceUri = Uri.fromFile(source),
            mode = AudioDecodeWork.Mode.AS_IS
        ) ?: return null

        val byteBuffer = decodeResult.byteBuffer
        val size = byteBuffer.limit()
        val data = ByteArray(size).also(byteBuffer::get)

        // Example: with 1000 decoded bytes and loopCount 2.5, the output is 2500 bytes.
        val repeatedSize = (size * loopCount).roundToInt()
        val repeatedData = ByteArray(repeatedSize)

        var chunkSize = size
        var srcPos = 0
        do {
            data.copyInto(repeatedData, destinationOffset = srcPos, endIndex = chunkSize)
            srcPos += chunkSize
            // Every earlier chunk is a full copy, so srcPos is a multiple of size and the modulo
            // equals the remaining space. For 2500 of 1000, the third chunk is 500 bytes.
            chunkSize = if (repeatedSize - srcPos < size) repeatedSize % size else size
        } while (srcPos < repeatedSize)
        WavWriter.makeWav(
            outputFile = dest,
            wavData = repeatedData,
            numOfChannels = decodeResult.channels,
            sampleRate = decodeResult.sampleRate
        )
        return dest
    }
}

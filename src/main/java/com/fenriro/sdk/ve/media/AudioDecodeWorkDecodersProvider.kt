/*
 * Supplies the decoders that AudioDecodeWork plays in order. The default provide returns a single
 * FFmpegAudioDecoder wired to the given listeners, output format and waitForNewBuffers flag.
 * DEFAULT uses that behaviour unchanged, and other implementations may override provide.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri

interface AudioDecodeWorkDecodersProvider {

    companion object {
        val DEFAULT: AudioDecodeWorkDecodersProvider = object : AudioDecodeWorkDecodersProvider {}
    }

    fun provide(
        context: Context,
        sourceUri: Uri,
        formatListener: AudioDecoder.FormatListener?,
        frameListener: AudioDecoder.FrameListener,
        outFormat: AudioDecoder.Format,
        waitForNewBuffers: Boolean = true
    ): List<AudioDecoder> {
        return listOf<AudioDecoder>(
            FFmpegAudioDecoder(
                context,
                sourceUri,
                formatListener,
                frameListener,
                outFormat,
                waitForNewBuffers
            )
        )
    }
}

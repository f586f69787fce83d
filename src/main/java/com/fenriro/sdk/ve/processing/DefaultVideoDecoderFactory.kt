/*
 * Chooses the video decoder implementation from the kind of output requested. Surface outputs go
 * to AndroidMovieDecoder's factory. Buffer outputs go to FFmpegVideoDecoder, which gets the
 * output's callback as its frame listener. The chosen class is logged before it is returned.
 */
package com.fenriro.sdk.ve.processing

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.ve.media.AndroidMovieDecoder
import com.fenriro.sdk.ve.media.DecoderOutputBuffer
import com.fenriro.sdk.ve.media.DecoderOutputConfig
import com.fenriro.sdk.ve.media.DecoderOutputSurface
import com.fenriro.sdk.ve.media.FFmpegVideoDecoder
import com.fenriro.sdk.ve.media.VideoDecoder
import com.fenriro.sdk.ve.media.VideoDecoderFactory

/**
 * Create video decoder for [sourceUri] with provided config.
 */
object DefaultVideoDecoderFactory : VideoDecoderFactory {
    override fun getVideoDecoder(
        context: Context,
        sourceUri: Uri,
        output: DecoderOutputConfig,
        formatListener: VideoDecoder.FormatListener
    ): VideoDecoder {
        // This when is an expression with no else branch, so it only compiles while these two
        // subtypes cover every DecoderOutputConfig. Adding a new output kind therefore needs a new
        // branch here.
        val decoder = when (output) {
            is DecoderOutputSurface ->
                AndroidMovieDecoder.getVideoDecoder(context, sourceUri, output, formatListener)
            is DecoderOutputBuffer ->
                FFmpegVideoDecoder(
                    context,
                    sourceUri,
                    frameListener = output.callback,
                    formatListener = formatListener
                )
        }
        Log.d(TAG, "Select ${decoder.javaClass.name} decoder with ${output::class.simpleName} output")
        return decoder
    }

    private const val TAG = "VideoDecoderFactory"
}

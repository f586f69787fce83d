/*
 * Chooses a video decoder by where the frames must go. A surface output gets AndroidMovieDecoder's
 * decoder, and a buffer output gets an FFmpegVideoDecoder that delivers frames to the output's
 * callback. AVPlayerFactory passes this single object to every AVPlayerWrapper it builds.
 */
package com.fenriro.sdk.playback.internal.avplayer

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.ve.media.AndroidMovieDecoder
import com.fenriro.sdk.ve.media.DecoderOutputBuffer
import com.fenriro.sdk.ve.media.DecoderOutputConfig
import com.fenriro.sdk.ve.media.DecoderOutputSurface
import com.fenriro.sdk.ve.media.FFmpegVideoDecoder
import com.fenriro.sdk.ve.media.VideoDecoder
import com.fenriro.sdk.ve.media.VideoDecoderFactory

object PlayerVideoDecoderFactory : VideoDecoderFactory {

    override fun getVideoDecoder(
        context: Context,
        sourceUri: Uri,
        output: DecoderOutputConfig,
        formatListener: VideoDecoder.FormatListener,
    ): VideoDecoder {
        // The when has no else branch and covers these two output types, so a new
        // DecoderOutputConfig subtype needs a branch here.
        return when (output) {
            is DecoderOutputSurface -> AndroidMovieDecoder.getVideoDecoder(context, sourceUri, output, formatListener)
            is DecoderOutputBuffer -> FFmpegVideoDecoder(
                context = context,
                sourceUri = sourceUri,
                frameListener = output.callback,
                formatListener = formatListener
            )
        }

    }

}

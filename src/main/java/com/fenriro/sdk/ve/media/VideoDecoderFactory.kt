/*
 * Creates a VideoDecoder for a source Uri, given the output configuration and a listener for
 * format changes.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri

interface VideoDecoderFactory {
    fun getVideoDecoder(
        context: Context,
        sourceUri: Uri,
        output: DecoderOutputConfig,
        formatListener: VideoDecoder.FormatListener
    ): VideoDecoder
}

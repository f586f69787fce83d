package com.fenriro.sdk.effects.ve.`object`

import android.net.Uri

/**
 * Opens a decoder for a GIF.
 */
fun interface GifDecoderProvider {
    /** @throws IllegalArgumentException when the GIF can't be opened. */
    @Throws(IllegalArgumentException::class)
    fun provide(uri: Uri): GifDecoder
}

package com.fenriro.sdk.audiobrowser.ext

import android.net.Uri

/**
 * The cover image at the given square size, as the catalogue scales it on request; no image gives
 * an empty uri.
 */
fun String?.buildScaledPreviewUri(size: Int): Uri =
    if (this.isNullOrEmpty()) Uri.EMPTY else Uri.parse("$this?w=$size&h=$size")

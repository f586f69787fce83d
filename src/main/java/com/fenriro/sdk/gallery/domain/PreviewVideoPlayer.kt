/*
 * Preview player contract: prepare with a surface, a URI and a first-frame callback, then play or
 * pause, then release.
 */
package com.fenriro.sdk.gallery.domain

import android.net.Uri
import android.view.SurfaceHolder

internal interface PreviewVideoPlayer {
    fun pause()
    fun play()
    fun prepare(
        surfaceHolder: SurfaceHolder,
        uri: Uri,
        onFirstFrameReceived: () -> Unit
    )

    fun release()
}

/*
 * Forwards playback calls to a PreviewVideoPlayer and the close request to a PreviewHandler, and
 * keeps no state of its own. prepareVideo hands the surface, the Uri and a first-frame callback
 * straight to the player.
 */
package com.fenriro.sdk.gallery.ui.preview

import android.net.Uri
import android.view.SurfaceHolder
import androidx.lifecycle.ViewModel
import com.fenriro.sdk.gallery.domain.PreviewVideoPlayer

internal class PreviewViewModel(
    private val videoPlayer: PreviewVideoPlayer,
    private val previewHandler: PreviewHandler
) : ViewModel() {

    fun playVideo() {
        videoPlayer.play()
    }

    fun pauseVideo() {
        videoPlayer.pause()
    }

    fun prepareVideo(surfaceHolder: SurfaceHolder, uri: Uri, onFirstFrameReceived: () -> Unit) {
        videoPlayer.prepare(surfaceHolder, uri, onFirstFrameReceived)
    }

    fun releaseVideo() {
        videoPlayer.release()
    }

    fun finishPreview() {
        previewHandler.finishPreview()
    }
}

package com.fenriro.sdk.gallery.domain

import android.content.Context
import android.net.Uri
import android.view.SurfaceHolder
import o9.d2
import o9.r_2
import o9.x2_2

internal class ExoPreviewVideoPlayer(context: Context) : PreviewVideoPlayer {

    private val exoPlayer = r_2.c(context).k()

    override fun pause() {
        exoPlayer.pause()
    }

    override fun play() {
        exoPlayer.apply {
            // Each call restarts from the beginning instead of resuming where pause left off.
            seekTo(0L)
            // Repeat all items
            setRepeatMode(2)
            play()
        }
    }

    override fun prepare(
        surfaceHolder: SurfaceHolder,
        uri: Uri,
        onFirstFrameReceived: () -> Unit
    ) {
        exoPlayer.apply {
            // The first-frame listener is attached before the player is prepared, so the callback
            // is not registered after the first frame has already been drawn.
            l(object : x2_2.d {
                override fun onRenderedFirstFrame() {
                    onFirstFrameReceived()
                }
            })
            s(surfaceHolder)
            prepare()
            W(
                d2.c().j(uri).a()
            )
        }
    }

    override fun release() {
        exoPlayer.apply {
            // The player is stopped before it is released.
            stop()
            release()
        }
    }

}

/*
 * Adapts one ExoPlayer instance to PreviewVideoPlayer for looping previews: prepare attaches the
 * surface, a first-frame listener and the media item, play restarts from zero with repeat-all, and
 * release stops and frees the player, which cannot be used after that.
 */
package com.fenriro.sdk.gallery.domain

import android.content.Context
import android.net.Uri
import android.view.SurfaceHolder
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player

internal class ExoPreviewVideoPlayer(context: Context) : PreviewVideoPlayer {

    private val exoPlayer = ExoPlayer.Builder(context).build()

    override fun pause() {
        exoPlayer.pause()
    }

    override fun play() {
        exoPlayer.apply {
            // Seeking to 0 makes each play call start the video over rather than resume from where
            // pause left it.
            seekTo(0L)
            // Repeat all items
            setRepeatMode(Player.REPEAT_MODE_ALL)
            play()
        }
    }

    override fun prepare(
        surfaceHolder: SurfaceHolder,
        uri: Uri,
        onFirstFrameReceived: () -> Unit
    ) {
        exoPlayer.apply {
            addListener(object : Player.Listener {
                override fun onRenderedFirstFrame() {
                    onFirstFrameReceived()
                }
            })
            setVideoSurfaceHolder(surfaceHolder)
            prepare()
            setMediaItem(
                MediaItem.Builder().setUri(uri).build()
            )
        }
    }

    override fun release() {
        exoPlayer.apply {
            stop()
            release()
        }
    }

}

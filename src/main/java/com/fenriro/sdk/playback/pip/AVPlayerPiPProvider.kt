/*
 * Supplies picture-in-picture video sources: each request builds a new AVPlayerPiPSource that
 * shares the caller's EGL core and audio output type, and returns the handler that
 * startAndGetHandler gives back.
 */
package com.fenriro.sdk.playback.pip

import android.content.Context

import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.pip.PictureInPictureProvider
import com.fenriro.sdk.core.pip.PictureInPictureSource
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputType

class AVPlayerPiPProvider(
    private val playerAudioOutputType: AVPlayerAudioOutputType
) : PictureInPictureProvider {

    override fun providePictureInPictureVideoSource(context: Context, egl: EglCore): PictureInPictureSource {
        return AVPlayerPiPSource(context, playerAudioOutputType, egl).startAndGetHandler()
    }
}

/*
 * Builds the AVPlayerWrapper used for playback. Each providePlayerWrapper call returns a new
 * wrapper wired to PlayerVideoDecoderFactory and to a fresh audio output provider. The provider is
 * chosen by the audio output type fixed at construction, so every wrapper from one factory uses
 * the same audio backend.
 */
package com.fenriro.sdk.playback.internal.avplayer

import android.content.Context
import com.fenriro.sdk.playback.internal.PlayerWrapperFactory
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputProvider
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputType
import com.fenriro.sdk.playback.internal.avplayer.audio.AudioTrackOutputProvider
import com.fenriro.sdk.playback.internal.avplayer.audio.OboeAudioOutputProvider

internal class AVPlayerFactory(
    private val context: Context,
    private val audioOutputType: AVPlayerAudioOutputType,
) : PlayerWrapperFactory {

    private fun provideAudioOutput(type: AVPlayerAudioOutputType): AVPlayerAudioOutputProvider {
        // The when covers every AVPlayerAudioOutputType value with no else branch, so a new enum
        // value needs a branch here or this will not compile.
        return when (type) {
            AVPlayerAudioOutputType.AUDIO_TRACK -> AudioTrackOutputProvider()
            AVPlayerAudioOutputType.OBOE -> OboeAudioOutputProvider()
        }
    }

    override fun providePlayerWrapper(): AVPlayerWrapper = AVPlayerWrapper(
        context = context,
        videoDecoderFactory = PlayerVideoDecoderFactory,
        audioOutputProvider = provideAudioOutput(type = audioOutputType),
    )

}

/*
 * Registers the playback layer with Koin. A single VideoPlayerProvider creates players on demand,
 * and each FenriroVideoPlayer takes its mask renderer factory, duration helper and player wrapper
 * factory from the container, plus the Android context. The wrapper factory is a single chosen by
 * the PlayerType binding, which is fixed to EXO here. The AV branch and its OBOE audio output
 * binding are reached only if that binding returns AV.
 */
package com.fenriro.sdk.playback.di

import com.fenriro.sdk.playback.PlayerType
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerFactory
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.playback.internal.FenriroVideoPlayer
import com.fenriro.sdk.playback.internal.PlayerWrapperFactory
import com.fenriro.sdk.playback.internal.avplayer.AVPlayerFactory
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputType
import com.fenriro.sdk.playback.internal.exoplayer.ExoPlayerFactory
import com.fenriro.sdk.ve.ext.DurationHelper
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

internal class VePlaybackSdkKoinModule {

    @Suppress("RedundantVisibilityModifier")
    public val module: Module = module {

        // This is a single, but each provideVideoPlayer() call resolves the VideoPlayer factory
        // below, so every call yields a new FenriroVideoPlayer.
        single<VideoPlayerProvider> {
            VideoPlayerProvider(object : VideoPlayerFactory {

                override fun provideVideoPlayer(): VideoPlayer = get<VideoPlayer>()
            })
        }
        factory<VideoPlayer> {
            // The three get() calls resolve by constructor parameter type: IMaskRendererFactory,
            // DurationHelper, then PlayerWrapperFactory.
            FenriroVideoPlayer(get(), get(), get(), androidContext())
        }
        factory<PlayerType>{ PlayerType.EXO }
        factory<AVPlayerAudioOutputType> { AVPlayerAudioOutputType.OBOE }
        // As a single, the backend is picked once, when this is first resolved; every player
        // shares that one wrapper factory.
        single<PlayerWrapperFactory> {
            when (get<PlayerType>()) {
                PlayerType.EXO -> ExoPlayerFactory(
                    context = androidContext(),
                    provideDurationHelper = { get<DurationHelper>() }
                )
                PlayerType.AV -> AVPlayerFactory(androidContext(), get<AVPlayerAudioOutputType>())
            }
        }
    }
}

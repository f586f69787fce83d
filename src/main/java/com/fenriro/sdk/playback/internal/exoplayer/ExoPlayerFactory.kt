/*
 * Creates ExoPlayer-based video wrappers for the playback layer; each call builds a new wrapper
 * with the stored context and a DurationHelper from the provider.
 */
package com.fenriro.sdk.playback.internal.exoplayer

import android.content.Context
import com.fenriro.sdk.playback.internal.PlayerWrapperFactory
import com.fenriro.sdk.ve.ext.DurationHelper

internal class ExoPlayerFactory(
    private val context: Context,
    private val provideDurationHelper: () -> DurationHelper
) : PlayerWrapperFactory {

    override fun providePlayerWrapper(): VideoExoPlayerWrapper =
        VideoExoPlayerWrapper(context, provideDurationHelper())
}

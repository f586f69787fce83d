/*
 * Converts an ExoPlayer playback failure into the SDK's video PlaybackError. For an
 * ExoPlaybackException, the error type picks the matching subtype, whose message is taken from the
 * cause for that type. Any unlisted type, or any other PlaybackException class, falls back to
 * Other with the exception's own message.
 */
package com.fenriro.sdk.playback.internal.exoplayer

import com.fenriro.sdk.playback.PlaybackError
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException

internal fun PlaybackException.mapToPlaybackError(): PlaybackError.Video =
    if (this is ExoPlaybackException) {
        when (this.type) {
            // ExoPlayer's sourceException, rendererException and unexpectedException accessors
            // throw unless the type matches, so each is read only in its own branch.
            ExoPlaybackException.TYPE_SOURCE -> PlaybackError.Video.Source(
                codeName = errorCodeName,
                msg = sourceException.message
            )

            ExoPlaybackException.TYPE_RENDERER -> PlaybackError.Video.Renderer(
                codeName = errorCodeName,
                msg = rendererException.message
            )

            ExoPlaybackException.TYPE_REMOTE -> PlaybackError.Video.Remote(
                codeName = errorCodeName,
                msg = message
            )

            ExoPlaybackException.TYPE_UNEXPECTED -> PlaybackError.Video.Unexpected(
                codeName = errorCodeName,
                msg = unexpectedException.message
            )

            else -> PlaybackError.Video.Other(
                codeName = errorCodeName,
                msg = message
            )
        }
    } else {
        // This branch covers PlaybackException instances that are not ExoPlaybackException.
        PlaybackError.Video.Other(
            codeName = errorCodeName,
            msg = message
        )
    }

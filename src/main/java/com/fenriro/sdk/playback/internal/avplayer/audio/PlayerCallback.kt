package com.fenriro.sdk.playback.internal.avplayer.audio

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import java.util.concurrent.CountDownLatch

/**
 * Callbacks for passing new frames, flushes and release to the player and
 * for retrieving playback timestamps from it.
 */
internal interface PlayerCallback {
    fun onNewFrame(holder: AudioSamplesHolder)
    /**
     * The latch lets the caller wait until earlier frames are cleared.
     */
    fun onPreviousFramesCleared(latch: CountDownLatch)
    fun onReleased()
    fun provideNextTimestamp(): Rational
    fun cancelNextTimestampRetrieving()
    /**
     * Null when no played position is known.
     */
    fun provideLastPlayedTimestamp(): Rational?
}

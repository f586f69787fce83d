/*
 * Contract for the audio side of audio-video sync: report each played audio timestamp, possibly
 * blocking, fetch the position to start from, and cancel either wait.
 */
package com.fenriro.sdk.playback.internal.avplayer.sync

import com.fenriro.sdk.core.domain.Rational

interface AVMusicPlayerSync {

    @Throws(InterruptedException::class)
    fun onAudioFrameProcessed(
        timestampSec: Rational,
        playbackController: (play: Boolean) -> Unit
    )

    fun onAudioFrameProcessedCanceled()
    fun onRetrieveNextTimestampCanceled()
    fun resetAudio()

    @Throws(InterruptedException::class)
    fun retrieveNextTimestamp(): Rational
}

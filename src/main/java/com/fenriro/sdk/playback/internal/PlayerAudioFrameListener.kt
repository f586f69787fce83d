package com.fenriro.sdk.playback.internal

import com.fenriro.sdk.core.media.AudioSamplesHolder

/**
 * Listener for audio frames received from the player.
 */
interface PlayerAudioFrameListener {
    /**
     * Carries no samples and is declared separately from frame delivery.
     */
    fun flush()
    fun onAudioFrameReceived(samples: AudioSamplesHolder)
}

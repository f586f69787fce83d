/*
 * Read side of playback sync: the current player state, the window and the position within it,
 * plus the speed effects to apply. Listener receives position, state and restart callbacks, and
 * its position callback is optional.
 */
package com.fenriro.sdk.playback.internal.avplayer.sync

import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.ve.effects.SpeedTimedEffect

interface AVPlayerSync {

    val playerState: PlayerState
    val currentWindow: Int

    /**
     * @return current window position in milliseconds
     */
    val currentPositionMs: Int

    fun setSpeedEffects(speedEffects: Iterable<SpeedTimedEffect>)

    interface Listener {
        fun onPositionChanged(windowIndex: Int, positionMs: Int) {}
        fun onPlayerStateChanged(playerState: PlayerState)
        fun onRestarted()
    }
}

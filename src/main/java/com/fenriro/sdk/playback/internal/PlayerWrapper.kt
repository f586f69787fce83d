/*
 * Declares the contract for a player that is set up with frame listeners (audio optional), loaded
 * with video record ranges and an optional seek position, driven by seek, play, pause and rewind,
 * and tuned by volume, speed and music effects, reporting errors and state changes back through a
 * nested listener.
 */
package com.fenriro.sdk.playback.internal

import android.util.Size
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect

internal interface PlayerWrapper {
    fun init(videoFrameListener: PlayerVideoFrameListener, audioFrameListener: PlayerAudioFrameListener? = null)
    fun setListener(playerWrapperListener: Listener)
    fun putVideoRanges(videoRanges: List<VideoRecordRange>, seekPosition: TimeBundle? = null): List<LongRange>
    fun getCurrentVideoRecordRange(): VideoRecordRange?
    fun getCurrentTimeBundle(): TimeBundle?
    fun setDrawSize(drawSize: Size)

    fun seekTo(timeBundle: TimeBundle)
    fun play(repeat: Boolean)
    fun pause()
    fun rewind()
    fun setVideoVolume(volume: Float)
    fun isEnded(): Boolean
    fun isPlaying(): Boolean
    fun release(callback: () -> Unit)
    /**
     * Has an empty default body, so implementers may leave it out.
     */
    fun updatePlayerPosition(positionMs: Int, totalPositionMs: Int) {}
    fun setSpeedEnabled(enabled: Boolean)
    fun setMusicEffects(activeEffects: List<MusicEffect>)
    fun setSpeed(speed: Iterable<SpeedTimedEffect>)

    /**
     * Callback through which a player reports its errors and state changes.
     */
    interface Listener {
        fun onError(error: PlaybackError)
        fun onStateChanged(state: PlayerState)
    }
}

/*
 * Declares what a music-effect player must support: video timeline events, seeking, speed changes,
 * replacing its effect, release, and exposing its track id.
 */
package com.fenriro.sdk.playback.internal.exoplayer

import android.os.ParcelUuid
import com.fenriro.sdk.ve.effects.music.MusicEffect

internal interface MusicEffectPlayer {

    fun seekTo(position: Long)

    fun videoHasStarted(position: Long)

    fun videoHasStopped()

    fun updatePlayerPosition(position: Int)

    fun restart()

    fun release()

    fun putMusicEffect(effect: MusicEffect)

    val trackId: ParcelUuid
    fun setSpeed(speed: Float)
}

/*
 * Defines the controls for an audio player: preparing a track by Uri, playback, seeking, volume,
 * speed, looping a range and reporting position through a listener.
 */
package com.fenriro.sdk.core.data

import android.net.Uri

interface AudioPlayer {

    fun prepareTrack(musicUri: Uri)
    fun hasTrack(): Boolean

    fun isPlaying(): Boolean

    fun play(loop: Boolean, localFromMs: Long)

    fun pause()

    fun seekTo(localToMs: Long)

    fun reset(stop: Boolean = false)

    fun release()

    fun setVolume(volume: Float)

    fun setSpeed(speed: Float)

    fun repeat(repeat: Boolean)

    fun playRangeInLoop(localFromTime: Long, localToTime: Long)

    fun setPositionUpdateListener(listener: (Long) -> Unit)

    fun removePositionUpdateListener()
}

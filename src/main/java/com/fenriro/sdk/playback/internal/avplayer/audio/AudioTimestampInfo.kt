/*
 * Mutable playback counters that OboeAudioOutput hands to native code to be refilled in place on
 * every position query; @Keep keeps its members intact.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import androidx.annotation.Keep

@Keep
internal data class AudioTimestampInfo(
    var framesRead: Long,
    var framesAvailable: Int,
    var bufferSize: Int,
    var latencyFrames: Long
) {
    fun set(framesRead: Long, framesAvailable: Int, bufferSize: Int, latencyFrames: Long) {
        this.framesRead = framesRead
        this.framesAvailable = framesAvailable
        this.bufferSize = bufferSize
        this.latencyFrames = latencyFrames
    }
}

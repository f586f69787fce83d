/*
 * Defines an audio sink that takes byte buffers, reports readiness, play state and frames played,
 * and can be paused, flushed or released.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import java.nio.ByteBuffer

internal interface AVPlayerAudioOutput {
    val canWriteMore: Boolean
    val isReadyForPlayback: Boolean
    val isPlaying: Boolean
    val playbackPositionFrames: Long

    fun write(buffer: ByteBuffer)
    fun flush()
    fun setPlaying(isPlaying: Boolean)
    fun release()
}

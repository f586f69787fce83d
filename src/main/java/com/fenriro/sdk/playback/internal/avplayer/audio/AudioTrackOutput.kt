/*
 * Plays audio through a streaming AudioTrack using non-blocking writes. It keeps a byte count of
 * writes since the last flush and the head position at that flush, and canWriteMore uses them to
 * estimate how much audio is queued but unplayed. isPlaying tracks play and pause, so flush can
 * restart the track only if it was already playing.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import com.fenriro.sdk.core.media.RecordingParams
import java.nio.ByteBuffer
import kotlin.math.max

internal class AudioTrackOutput : AVPlayerAudioOutput {
    /**
     * Bytes the track accepted since the last flush; any non-zero value makes isReadyForPlayback
     * true.
     */
    private var bytesWritten = 0L

    // Playback head position, in frames, at the last flush.
    private var flushHeadFrames = 0L

    // Bytes needed to hold one second of audio.
    private val oneSecBufferSize =
        RecordingParams.audioSampleSize.toLong() * RecordingParams.audioSampleRate

    @Volatile
    override var isPlaying = false
        private set

    private val audioAttributes: AudioAttributes = AudioAttributes.Builder()
        .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
        .setUsage(AudioAttributes.USAGE_MEDIA)
        .build()

    private val audioFormat = AudioFormat.Builder()
        .setEncoding(RecordingParams.audioFormatEncoding)
        .setSampleRate(RecordingParams.audioSampleRate)
        .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
        .build()

    /**
     * At least a quarter second of audio. For example, 4 bytes per sample at 48000 gives 48000
     * bytes if the platform minimum is smaller.
     */
    private val audioBufferSize =
        max(
            AudioTrack.getMinBufferSize(
                RecordingParams.audioSampleRate,
                AudioFormat.CHANNEL_OUT_STEREO,
                RecordingParams.audioFormatEncoding
            ),
            oneSecBufferSize.toInt() / 4
        )

    private val audioTrack = AudioTrack(
        audioAttributes,
        audioFormat,
        audioBufferSize,
        AudioTrack.MODE_STREAM,
        AudioManager.AUDIO_SESSION_ID_GENERATE
    )

    /**
     * AudioTrack only discards queued data when paused or stopped, so it pauses first. The head is
     * then saved as the new zero for canWriteMore.
     */
    override fun flush() {
        audioTrack.pause()
        audioTrack.flush()
        bytesWritten = 0
        flushHeadFrames = audioTrack.playbackHeadPosition.toLong()

        if (isPlaying) {
            audioTrack.play()
        }
    }

    /**
     * True while fewer than audioBufferSize bytes written since the last flush are still unplayed.
     */
    override val canWriteMore
        get() = bytesWritten -
            (audioTrack.playbackHeadPosition.toLong() - flushHeadFrames) *
            RecordingParams.audioSampleSize.toLong() < audioBufferSize

    /**
     * The raw head position from AudioTrack; AudioSink adds it to the first timestamp after a
     * flush.
     */
    override val playbackPositionFrames get() = audioTrack.playbackHeadPosition.toLong()

    override val isReadyForPlayback get() = bytesWritten != 0L

    override fun release() {
        audioTrack.release()
    }

    override fun setPlaying(value: Boolean) {
        if (isPlaying == value) return
        isPlaying = value

        if (value) {
            audioTrack.play()
        } else {
            audioTrack.pause()
        }
    }

    /**
     * In non-blocking mode write returns the number of bytes accepted and advances data's
     * position, so AudioSink keeps calling until nothing remains.
     */
    override fun write(data: ByteBuffer) {
        bytesWritten += audioTrack.write(data, data.remaining(), AudioTrack.WRITE_NON_BLOCKING)
    }
}

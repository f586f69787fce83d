/*
 * Plays audio through a native stream created from the recording encoding, rate and channel count,
 * and addressed by a handle. Each native call that writes, plays, pauses, flushes or releases
 * holds a one-permit semaphore, so calls from the sink thread and from control threads run one at
 * a time. Only playbackPositionFrames refreshes the shared AudioTimestampInfo. canWriteMore and
 * isReadyForPlayback read what that last query stored, and AudioSink queries the position after
 * every write.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import com.fenriro.sdk.core.media.RecordingParams
import java.nio.ByteBuffer
import java.util.concurrent.Semaphore

internal class OboeAudioOutput : AVPlayerAudioOutput {
    /**
     * Loading in the companion's init makes the library available before any external function of
     * this class runs.
     */
    companion object {
        init {
            System.loadLibrary("native-playback-sdk")
        }
    }

    override var isPlaying = false
        private set
    private val samplesSize: Int
    private val nativeHandle: Long
    private val mutex = Semaphore(1)
    /**
     * Starting values make canWriteMore true and isReadyForPlayback false until the first position
     * query.
     */
    private val timestampInfo = AudioTimestampInfo(0, -1, 0, 0)

    init {
        nativeHandle = nativeCreate(
            RecordingParams.audioFormatEncoding,
            RecordingParams.audioSampleRate,
            RecordingParams.channelCount
        )
        samplesSize = RecordingParams.audioSampleSize
    }

    private external fun nativeCreate(encoding: Int, sampleRate: Int, channelCount: Int): Long
    private external fun nativeRelease(handle: Long)
    private external fun nativeFlush(handle: Long)
    private external fun nativePlay(handle: Long)
    private external fun nativePause(handle: Long)
    private external fun nativeWrite(
        handle: Long,
        buf: ByteBuffer,
        framesOffset: Int,
        framesCount: Int
    ): Int

    private external fun nativeGetPlaybackPosition(handle: Long, info: AudioTimestampInfo)

    private fun retrieveLastTimestampInfo() {
        nativeGetPlaybackPosition(nativeHandle, timestampInfo)
    }

    /**
     * Pause and play run only when playing, so a paused stream stays paused after the flush.
     */
    override fun flush() {
        mutex.acquire()
        try {
            if (isPlaying) {
                nativePause(nativeHandle)
            }

            nativeFlush(nativeHandle)
            if (isPlaying) {
                nativePlay(nativeHandle)
            }
        } finally {
            mutex.release()
        }
    }

    /**
     * A buffer size of 0 means no size is known yet, and counts as room to write.
     */
    override val canWriteMore get() =
        timestampInfo.bufferSize == 0 || timestampInfo.framesAvailable < timestampInfo.bufferSize

    /**
     * Subtracts output latency, so the result is frames actually heard. For example, 48000 read
     * with 960 latency gives 47040.
     */
    override val playbackPositionFrames: Long get() {
        retrieveLastTimestampInfo()
        return timestampInfo.framesRead - timestampInfo.latencyFrames
    }

    override val isReadyForPlayback get() = timestampInfo.framesAvailable > 0

    override fun release() {
        mutex.acquire()
        try {
            nativeRelease(nativeHandle)
        } finally {
            mutex.release()
        }
    }

    override fun setPlaying(value: Boolean) {
        if (isPlaying == value) return
        isPlaying = value
        mutex.acquire()
        try {
            if (value) {
                nativePlay(nativeHandle)
            } else {
                nativePause(nativeHandle)
            }
        } finally {
            mutex.release()
        }
    }

    /**
     * Offsets and counts are in frames. For example, with 4-byte samples, position 8 and 400 bytes
     * remaining, it passes offset 2 and count 100. If 60 frames are written, the position moves by
     * 240 to 248.
     */
    override fun write(data: ByteBuffer) {
        mutex.acquire()
        try {
            val writtenFrames = nativeWrite(
                nativeHandle,
                data,
                data.position() / samplesSize,
                data.remaining() / samplesSize
            )
            data.position(data.position() + writtenFrames * samplesSize)
        } finally {
            mutex.release()
        }
    }
}

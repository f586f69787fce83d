/*
 * Forwards PictureInPictureSource calls to an AVPlayerPiPSource. Commands that change playback
 * state are posted as messages and run later in handleMessage on the handler's looper, in the
 * order they were sent. Queries such as type, readiness, audio params and update call the source
 * directly on the caller's thread and do not wait for queued commands. If the source reference is
 * null, queries throw IllegalArgumentException from requireNotNull, while queued messages are
 * silently dropped.
 */
package com.fenriro.sdk.playback.pip

import android.os.Message
import com.fenriro.sdk.core.encoding.AudioDataSender
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams
import com.fenriro.sdk.core.pip.PictureInPictureDrawData
import com.fenriro.sdk.core.pip.PictureInPictureSource
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType
import com.fenriro.sdk.internal.WeakHandler

/**
 * Communication class between pip source and its render thread
 */
internal class SourceHandler(
    renderThread: AVPlayerPiPSource
) : WeakHandler<AVPlayerPiPSource>(renderThread), PictureInPictureSource {

    override fun getType(): PiPParamsSourceType = requireNotNull(thread).getType()

    override fun onUpdateFinished() {
        requireNotNull(thread).onUpdateFinished()
    }

    override fun getAudioEncodeParams(): AudioEncodeSourceParams.BufferAudio =
        requireNotNull(thread).audioEncodeParams

    override fun init() {
        sendMessage(obtainMessage(MSG_INIT))
    }

    override fun input(files: List<PictureInPictureSourceParams>) {
        sendMessage(obtainMessage(MSG_INPUT, files))
    }

    override fun prepareToPlay() {
        sendMessage(obtainMessage(MSG_PREPARE))
    }

    override fun isReadyToPlay(): Boolean = requireNotNull(thread).isReadyToPlay

    /**
     * A Message carries one obj, so the sender and frame time travel as a Pair that handleMessage
     * unpacks in the same order.
     */
    override fun play(audioDataSender: AudioDataSender?, currentFrameTime: Long) {
        sendMessage(
            obtainMessage(
                MSG_PLAY,
                audioDataSender to currentFrameTime
            )
        )
    }

    override fun stop() {
        sendMessage(obtainMessage(MSG_STOP))
    }

    override fun seekTo(timestampUs: Long) {
        sendMessage(obtainMessage(MSG_SEEK, timestampUs))
    }

    /**
     * MSG_RELEASE is queued behind any pending commands, then the caller blocks on join until the
     * thread ends; if the reference is already null it returns at once.
     */
    override fun release() {
        sendMessage(obtainMessage(MSG_RELEASE))
        thread?.join()
    }

    /**
     * Runs on the caller's thread, so it can observe state before earlier queued commands such as
     * a seek have been handled.
     */
    override fun update(timestamp: Long): PictureInPictureDrawData? {
        return requireNotNull(thread).update()
    }

    override fun setVolume(volume: Float) {
        sendMessage(obtainMessage(MSG_VOLUME, volume))
    }

    /**
     * The unchecked casts hold only while each sender pairs its code with the matching payload: a
     * list for MSG_INPUT, a Pair for MSG_PLAY, a Long for MSG_SEEK and a Float for MSG_VOLUME.
     */
    @Suppress("UNCHECKED_CAST")
    override fun handleMessage(msg: Message) {
        (thread ?: return).also { thread ->
            when (msg.what) {
                MSG_INIT -> {
                    thread.init()
                }
                MSG_INPUT -> {
                    thread.input(msg.obj as List<PictureInPictureSourceParams>)
                }
                MSG_PREPARE -> {
                    thread.prepareToPlay()
                }
                MSG_PLAY -> {
                    val (audioDataSender, currentFrameIndex) = msg.obj as Pair<AudioDataSender?, Long>
                    thread.play(audioDataSender, currentFrameIndex)
                }
                MSG_STOP -> {
                    thread.stopPlayback()
                }
                MSG_SEEK -> {
                    val timestampUs = msg.obj as Long
                    thread.seekTo(timestampUs)
                }
                MSG_RELEASE -> {
                    // shutdown is handed to release as a callback, so the thread that release()
                    // joins on is ended from inside release's own work.
                    thread.release(thread::shutdown)
                }
                MSG_VOLUME -> {
                    val volume = msg.obj as Float
                    thread.setVolume(volume)
                }
            }
        }
    }

    /**
     * Codes must stay distinct, because handleMessage picks the action and the payload cast from
     * msg.what alone.
     */
    companion object {
        private const val MSG_INIT = 0
        private const val MSG_INPUT = 1
        private const val MSG_PREPARE = 2
        private const val MSG_PLAY = 3
        private const val MSG_STOP = 4
        private const val MSG_SEEK = 5
        private const val MSG_RELEASE = 6
        private const val MSG_VOLUME = 7
    }
}

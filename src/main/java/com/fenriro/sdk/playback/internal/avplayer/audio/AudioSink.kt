/*
 * Plays decoded audio on its own thread and reports the played position to AVMusicPlayerSync so
 * the picture can follow the sound. Callers enqueue events with write, flush and release, and run
 * consumes them one at a time. handleFrame copies each frame for the listener and writes it to the
 * output in chunks, reporting the position after each chunk. While paused it waits on
 * playingStartCondition once the output is full. flush can be called from another thread: it
 * cancels the current frame and wakes that wait, and a queued Flush event then resets the timing
 * state on the sink thread.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder
import com.fenriro.sdk.playback.internal.PlayerAudioFrameListener
import com.fenriro.sdk.playback.internal.avplayer.sync.AVMusicPlayerSync
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Plays audio samples (regardless the painting/displaying time) and communicates with
 * [AVMusicPlayerSync] to sync displaying time to playing time.
 */
internal class AudioSink(
    private val sync: AVMusicPlayerSync,
    private val audioListener: PlayerAudioFrameListener?,
    private val onBufferReleased: () -> Unit,
    private val audioOutput: AVPlayerAudioOutput
) : Thread("AVPlayerAudioSink") {
    /**
     * Work items for the sink thread; Release ends run, so events behind it are never handled.
     */
    sealed class Event {
        data class Samples(val holder: AudioSamplesHolder) : Event()
        data class Flush(val latch: CountDownLatch?) : Event()
        object Release : Event()
    }

    private val playingLock = ReentrantLock()
    private val playingStartCondition = playingLock.newCondition()
    /**
     * The capacity is Int.MAX_VALUE, so put in write and flush only blocks after that many pending
     * events.
     */
    private val eventsQueue = LinkedBlockingQueue<Event>(Int.MAX_VALUE)
    /**
     * The sync passes whether it is ready; the output only plays when the sync is ready and the
     * sink is set to playing.
     */
    private val syncPlaybackCallback = { ready: Boolean ->
        playingLock.withLock {
            audioOutput.setPlaying(ready && isPlaying)
        }
    }

    @Volatile
    private var isCurrentFrameCanceled = false

    @Volatile
    private var isPlaying = false

    @Volatile
    private var firstSamplesTimestampSec = Rational()
    /**
     * Last position sent to the sync; -1 means nothing has been sent since the last flush.
     */
    private var previousPlayedTimestamp = Rational(-1)

    /**
     * Runs on the sink thread after flush has cancelled the frame in progress. Setting the first
     * timestamp to -1 makes the next frame become the new base. Clearing the cancel flag lets
     * later frames play. The latch tells a waiting flush caller that the reset is done.
     */
    private fun handleFlush(latch: CountDownLatch?) = playingLock.withLock {
        audioListener?.flush()
        sync.resetAudio()
        audioOutput.flush()
        firstSamplesTimestampSec = Rational(-1)
        previousPlayedTimestamp = Rational(-1)
        isCurrentFrameCanceled = false
        latch?.countDown()
    }

    private fun handleFrame(holder: AudioSamplesHolder) {
        val buffer = holder.buffer

        if (firstSamplesTimestampSec.num == -1L) {
            // First samples after a flush: played positions are counted from their timestamp.
            firstSamplesTimestampSec = holder.timestampSec
        }

        audioListener?.also {
            // The listener gets its own copy. Both rewinds leave the copy readable from the start
            // and the original with all its bytes still to write.
            ByteBuffer.allocateDirect(buffer.remaining()).also { copyBuffer ->
                copyBuffer.put(buffer)
                copyBuffer.rewind()
                buffer.rewind()
                it.onAudioFrameReceived(SimpleAudioSamplesHolder(holder.timestampSec, copyBuffer))
            }
        }

        // Ends when the output has taken every byte, or when flush cancels the frame.
        while (buffer.hasRemaining() && !isCurrentFrameCanceled) {
            audioOutput.write(buffer)
            notifySync()

            // While paused, writing goes on until the output is full, then waits for
            // setPlaying(true) or flush. The inner while rechecks after each wakeup.
            if (!isPlaying && !isCurrentFrameCanceled && !audioOutput.canWriteMore) {
                playingLock.withLock {
                    while (!isPlaying && !isCurrentFrameCanceled) {
                        playingStartCondition.await()
                    }
                }
            }
        }

        // Reached on cancel too, so every dequeued holder is released exactly once.
        holder.release()
        onBufferReleased()
    }

    private fun notifySync() {
        val timestamp = lastPlayedTimestamp

        // playback of the current frame was canceled
        if (isCurrentFrameCanceled) {
            return
        }

        // skip notifying while the played position has not changed
        if (timestamp == previousPlayedTimestamp) {
            return
        }

        // A null position means the output reported a negative frame count; nothing is sent and
        // the previous value stays.
        previousPlayedTimestamp = timestamp ?: return

        sync.onAudioFrameProcessed(timestamp, syncPlaybackCallback)
    }

    fun flush(latch: CountDownLatch? = null) {
        // cleanup the queue. Keep only release events.
        val currentEvents = arrayListOf<Event>()
        // Samples that have not played yet are released here. Earlier Flush latches are counted
        // down because this flush replaces them, and a pending Release is put back so shutdown is
        // not lost.
        eventsQueue.drainTo(currentEvents)
        currentEvents.forEach {
            when (it) {
                is Event.Flush -> it.latch?.countDown()
                is Event.Samples -> it.holder.release()
                is Event.Release -> eventsQueue.put(it)
            }
        }

        // stop processing current buffer
        isCurrentFrameCanceled = true
        // Wakes a handleFrame blocked while paused, so it sees the cancel flag and leaves its
        // loop.
        playingLock.withLock {
            playingStartCondition.signalAll()
        }

        sync.onAudioFrameProcessedCanceled()
        // Queued after the cancel, so frames written after this call play once handleFlush has
        // cleared the flag.
        eventsQueue.put(Event.Flush(latch))
    }

    /**
     * Converts the output's frame count to seconds and adds it to the first timestamp since the
     * flush. For example, a first timestamp of 10, 24000 frames and a rate of 48000 give 10 + 1/2.
     */
    val lastPlayedTimestamp: Rational? get() = audioOutput.playbackPositionFrames
        .takeIf { it >= 0 }
        ?.let { framesRead ->
            firstSamplesTimestampSec + Rational(framesRead, RecordingParams.audioSampleRate.toLong())
        }

    fun isPlaying(): Boolean = isPlaying

    /**
     * Flush first, so any sample holders still queued are released. Join before releasing the
     * output, so the sink thread has stopped writing to it.
     */
    fun release() {
        audioOutput.setPlaying(false)
        flush()
        eventsQueue.put(Event.Release)
        join()
        audioOutput.release()
    }

    override fun run() {
        while (true) {
            when (val event = eventsQueue.take()) {
                is Event.Samples -> handleFrame(event.holder)
                is Event.Flush -> handleFlush(event.latch)
                is Event.Release -> break
            }
        }
    }

    /**
     * Only acts on a change. Starting wakes a frame that is waiting for room while paused.
     */
    fun setPlaying(value: Boolean) {
        playingLock.withLock {
            if (isPlaying != value) {
                isPlaying = value
                audioOutput.setPlaying(value)

                if (value) {
                    playingStartCondition.signalAll()
                }
            }
        }
    }

    /**
     * Returns at once; the sink owns the holder from here and releases it after playing it or on
     * flush.
     */
    fun write(frame: AudioSamplesHolder) {
        eventsQueue.put(Event.Samples(frame))
    }
}

/*
 * Keeps an audio thread and a video thread within about 150 ms of each other by making whichever
 * side runs ahead block on a shared condition. Audio reports its timestamp through
 * onAudioFrameProcessed, and video reports its window position through onVideoFrameDrawPending.
 * Each stores a speed-adjusted millisecond position under positionUpdateLock, signals all waiters,
 * and then waits while its lead exceeds 10 ms. retrieveNextTimestamp lets audio block until video
 * has posted a position, and the two cancel methods break the audio-side waits. Late video frames
 * are either skipped, up to a short run, or rescheduled to now.
 */
package com.fenriro.sdk.playback.internal.avplayer.sync

import android.util.Log
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.ext.micro2milli
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.internal.avplayer.MonotonicClock
import com.fenriro.sdk.playback.internal.avplayer.RangeDurationHelper
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.ext.getSpeedPosition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class AVPlayerAudioToVideoSync(
    private val listener: AVPlayerSync.Listener,
    private val durationHelper: RangeDurationHelper
) : AVPlayerSync, AVVideoPlayerSync, AVMusicPlayerSync {

    companion object {
        private const val TAG = "AVPlayerAudioToVideoSync"
        /**
         * Multiplying a seconds Rational by 1000/1 gives milliseconds, e.g. 3/2 s becomes 1500.
         */
        private val ONE_SEC_MS_Q = Rational(1_000L, 1L)
    }

    private val positionUpdateLock = ReentrantLock()
    private val positionUpdateCondition = positionUpdateLock.newCondition()

    /**
     * Set by onAudioFrameProcessedCanceled and cleared at the start of each onAudioFrameProcessed,
     * so only a cancel that arrives during a call ends its wait.
     */
    @Volatile
    private var isAudioSyncCanceled: Boolean = false

    @Volatile
    private var isAudioTimestampSyncCanceled: Boolean = false

    @Volatile
    private var playerStateValue = PlayerState.IDLE

    /**
     * Counts recently skipped frames; each processed frame takes one off, never going below zero,
     * and shouldSkipVideoFrame stops skipping once the count passes 3.
     */
    private var skippedVideoFrames: Int = 0

    override var currentWindow: Int = 0

    override var currentPositionMs: Int = 0

    override val playerState: PlayerState
        get() = playerStateValue

    private var speedEffects: Iterable<SpeedTimedEffect> = emptyList()

    /**
     * Int.MIN_VALUE marks that no position has been posted yet; retrieveNextTimestamp waits while
     * this is negative, and video positions are written only under positionUpdateLock.
     */
    @Volatile
    private var totalVideoPosMs = Int.MIN_VALUE.toLong()

    /**
     * While either speed position holds the Int.MIN_VALUE marker, the gap to it is huge, so the
     * other side blocks until a real value arrives; the wait log lines are skipped in that case.
     */
    @Volatile
    private var totalVideoSpeedPosMs = Int.MIN_VALUE.toLong()

    @Volatile
    private var totalAudioSpeedPosMs = Int.MIN_VALUE.toLong()

    override var videoState: PlayerState
        get() {
            return playerState
        }
        set(value) {
            setPlayerState(value)
        }

    @Throws(InterruptedException::class)
    override fun onAudioFrameProcessed(
        timestampSec: Rational,
        playbackController: (play: Boolean) -> Unit
    ) {
        isAudioSyncCanceled = false
        // move audio
        positionUpdateLock.withLock {
            // Example: 3/2 s gives 1500 ms; with video at 1300 the 200 ms lead exceeds 150, so
            // audio is paused until video reaches at least 1490.
            val p = timestampSec * ONE_SEC_MS_Q
            totalAudioSpeedPosMs = p.toLong()
            positionUpdateCondition.signalAll()
            // wait for video
            if (!isAudioSyncCanceled && totalAudioSpeedPosMs - totalVideoSpeedPosMs > 150L) {
                //stop audio;
                if (totalVideoSpeedPosMs != Int.MIN_VALUE.toLong()) {
                    Log.d(
                        TAG,
                        "AUDIO WAIT videoSpeedPos: $totalVideoSpeedPosMs audioSpeedPos: $totalAudioSpeedPosMs delay: ${totalAudioSpeedPosMs - totalVideoSpeedPosMs}"
                    )
                }
                // Audio is paused before waiting and resumed afterwards, so the controller sees
                // false and then true, whether the wait ends by video catching up or by a cancel.
                playbackController.invoke(false)
                // Waiting starts past 150 ms but ends only within 10 ms; await releases the lock
                // so the video side can update positions and signal.
                while (!isAudioSyncCanceled && totalAudioSpeedPosMs - totalVideoSpeedPosMs > 10L) {
                    positionUpdateCondition.await()
                }
                //start music
                playbackController.invoke(true)
            }
        }
    }

    override fun onAudioFrameProcessedCanceled() {
        isAudioSyncCanceled = true
        positionUpdateLock.withLock {
            positionUpdateCondition.signalAll()
        }
    }

    override fun onRestarted() {
        listener.onRestarted()
    }

    override fun onRetrieveNextTimestampCanceled() {
        isAudioTimestampSyncCanceled = true
        positionUpdateLock.withLock {
            positionUpdateCondition.signalAll()
        }
    }

    override fun onVideoFrameDrawPending(
        window: Int,
        positionInWindowMs: Long
    ): Long {
        currentWindow = window
        // The window's start (startUs through micro2milli) is subtracted and negative results
        // clamp to 0, e.g. 5200 with a start of 5,000,000 gives 200.
        currentPositionMs =
            (positionInWindowMs - durationHelper.getPosition(window).startUs.micro2milli()).coerceAtLeast(
                0
            ).toInt()
        positionUpdateLock.withLock {
            totalVideoPosMs =
                durationHelper.getTotalPositionFromWindowPositionMs(currentWindow, currentPositionMs.toLong())
            // Speed effects map the timeline position to the speed-adjusted position that audio
            // timestamps are compared against.
            totalVideoSpeedPosMs = speedEffects.getSpeedPosition(totalVideoPosMs)
            positionUpdateCondition.signalAll()

            val beginWaitingTime: Long // check sync
            // Video waits only while PLAYING; if no audio position has been posted yet, the gap is
            // huge, so it blocks until audio reports.
            if (videoState == PlayerState.PLAYING && totalVideoSpeedPosMs - totalAudioSpeedPosMs > 150L) {
                if (totalAudioSpeedPosMs != Int.MIN_VALUE.toLong()) {
                    Log.e(
                        TAG,
                        "VIDEO WAIT videoPos: $totalVideoPosMs videoSpeedPos: $totalVideoSpeedPosMs audioSpeedPos: $totalAudioSpeedPosMs delay: ${totalVideoSpeedPosMs - totalAudioSpeedPosMs}"
                    )
                }
                // get start waiting timestamp
                beginWaitingTime = MonotonicClock.currentMonoUs
                // This loop checks no cancel flag, so it is left only when audio comes within 10
                // ms or the thread is interrupted.
                while (totalVideoSpeedPosMs - totalAudioSpeedPosMs > 10L) {
                    positionUpdateCondition.await()
                }
                // Returns the waited time in MonotonicClock microseconds; the no-wait path returns
                // 0.
                return MonotonicClock.currentMonoUs - beginWaitingTime
            }
        }
        return 0
    }

    override fun onVideoFrameDrawProcessed() {
        listener.onPositionChanged(currentWindow, currentPositionMs)
    }

    override fun onVideoFrameProcessed(nextTimestampUs: Long): Long {
        skippedVideoFrames = (skippedVideoFrames - 1).coerceAtLeast(0)
        // If more than 70 ms have passed since the frame's due time, the frame is rescheduled to
        // now instead of its original timestamp.
        val delay = (MonotonicClock.currentMonoUs - nextTimestampUs).micro2milli()
        if (delay > 70L) {
            return MonotonicClock.currentMonoUs
        }
        return nextTimestampUs
    }

    override fun onVideoFrameSkipped() {
        skippedVideoFrames++
        Log.e(TAG, "Skip frame: $skippedVideoFrames")
    }

    override fun resetAudio() {
        positionUpdateLock.withLock {
            totalAudioSpeedPosMs = Int.MIN_VALUE.toLong()
        }
    }

    override fun resetVideo() {
        positionUpdateLock.withLock {
            totalVideoPosMs = Int.MIN_VALUE.toLong()
            totalVideoSpeedPosMs = Int.MIN_VALUE.toLong()
        }
    }

    @Throws(InterruptedException::class)
    override fun retrieveNextTimestamp(): Rational {
        isAudioTimestampSyncCanceled = false
        // The unlocked check skips the lock when video already has a position; the loop re-checks
        // under the lock.
        if (totalVideoPosMs < 0L) positionUpdateLock.withLock {
            while (!isAudioTimestampSyncCanceled && totalVideoPosMs < 0L) {
                positionUpdateCondition.await()
            }
        }
        // Converts totalVideoPosMs to seconds (e.g. 2500 becomes 2500/1000), using the timeline
        // position rather than the speed-adjusted one, or returns -1 after a cancel.
        return if (isAudioTimestampSyncCanceled) Rational(-1) else Rational(totalVideoPosMs, 1000)
    }

    fun setPlayerState(value: PlayerState) {
        // The listener hears only real state changes.
        if (playerStateValue == value) {
            return
        }
        playerStateValue = value
        listener.onPlayerStateChanged(value)
    }

    override fun setSpeedEffects(speedEffects: Iterable<SpeedTimedEffect>) {
        this.speedEffects = speedEffects
    }

    override fun shouldSkipVideoFrame(timestampUs: Long): Boolean {
        val timeDifference =
            (MonotonicClock.currentMonoUs - timestampUs).micro2milli()
        // Skips a frame more than 70 ms late while at most 3 are counted, which allows four skips
        // in a row from zero before a frame must be drawn.
        return timeDifference > 70L && skippedVideoFrames <= 3
    }
}

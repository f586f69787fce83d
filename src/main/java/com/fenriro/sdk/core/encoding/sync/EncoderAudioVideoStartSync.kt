/*
 * Aligns the start of audio and video encoding, with zero in either timestamp meaning "not yet
 * set". The first audio frame records its timestamp and blocks until video reports a start, then
 * takes that video timestamp. onVideoFramePending reports whether a video frame has reached the
 * recorded audio start.
 */
package com.fenriro.sdk.core.encoding.sync

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class EncoderAudioVideoStartSync {
    private val startLock = ReentrantLock()
    private val startLockCondition = startLock.newCondition()

    @Volatile
    private var startAudioTimestamp = 0L

    @Volatile
    private var startVideoTimestamp = 0L

    fun onVideoFrameReceived(startVideoTimestamp: Long) {
        this.startVideoTimestamp = startVideoTimestamp
        startLock.withLock { startLockCondition.signal() }
    }

    fun onVideoFramePending(timestampNs: Long): Boolean {
        return (startAudioTimestamp != 0L) && (startAudioTimestamp <= timestampNs)
    }

    fun onAudioFrameReceived(timestampNs: Long): Long {
        if (startVideoTimestamp == 0L) {
            startAudioTimestamp = timestampNs
            return startLock.withLock {
                // The loop re-checks after each wakeup, so a spurious return from await cannot
                // leave with a zero timestamp.
                while (startVideoTimestamp == 0L) {
                    startLockCondition.await()
                }
                startVideoTimestamp
            }
        } else {
            return timestampNs
        }
    }
}

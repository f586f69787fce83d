package com.fenriro.sdk.core.encoding.sync

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Lets one frame at a time wait in the video encoder: waitForEncodingReady() returns once the
 * frame started last is encoded, or after a second (an encoder that gives no output for a frame
 * must not stop the producer).
 */
class EncoderVideoSync : EncoderSync {
    private val lock = ReentrantLock()
    private val encoded = lock.newCondition()
    private var pending = false

    override fun setEncodingStarted() = lock.withLock {
        pending = true
    }

    override fun waitForEncodingReady() = lock.withLock {
        var waitNs = TimeUnit.SECONDS.toNanos(1)
        while (pending && waitNs > 0) {
            waitNs = encoded.awaitNanos(waitNs)
        }
        pending = false
    }

    override fun setVideoEncoded() = lock.withLock {
        pending = false
        encoded.signalAll()
    }
}

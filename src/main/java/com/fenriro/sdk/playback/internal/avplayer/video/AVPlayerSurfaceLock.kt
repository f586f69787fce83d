/*
 * Pairs a one-permit semaphore with a two-party barrier. The semaphore gives exclusive access
 * between lock and unlock. The barrier makes awaitFrameReceive and onFrameReceived wait for each
 * other, so a frame handoff completes only when both sides meet.
 */
package com.fenriro.sdk.playback.internal.avplayer.video

import com.fenriro.sdk.ve.media.DecoderOutputSurface
import java.util.concurrent.BrokenBarrierException
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.Semaphore

class AVPlayerSurfaceLock : DecoderOutputSurface.SurfaceOutputLock {
    private val semaphore = Semaphore(1)
    private val cyclicBarrier = CyclicBarrier(2)

    @Throws(InterruptedException::class, BrokenBarrierException::class)
    override fun awaitFrameReceive() {
        cyclicBarrier.await()
        cyclicBarrier.reset()
    }

    @Throws(InterruptedException::class)
    override fun lock() {
        semaphore.acquire()
    }

    override fun onFrameReceived() {
        cyclicBarrier.await()
    }

    override fun unlock() {
        semaphore.release()
    }
}

package com.fenriro.sdk.ve.media

import android.view.Surface
import java.util.concurrent.BrokenBarrierException

/**
 * Video Decoder Output settings that provides callback for each decoded frame by
 * putting a [surface] as Decoder output
 */
class DecoderOutputSurface(
    val surface: Surface,
    val lock: SurfaceOutputLock,
    val timestampRetriever: TimestampRetriever
) : DecoderOutputConfig() {

    /**
     * An interface that provide synchronization between video decoder and its consumer
     * while decoder output is [DecoderOutputSurface]
     */
    interface SurfaceOutputLock {

        /**
         * Holds Caller Thread execution until [unlock] is called from another thread
         */
        @Throws(InterruptedException::class)
        fun lock()

        /**
         * Allows Caller Thread to continue execution as previously was stopped by calling[lock]
         */
        fun unlock()

        /**
         * Holds Caller Thread while waiting [onFrameReceived] is called from another thread
         * providing health tracking of frame-producer functionality
         */
        @Throws(InterruptedException::class, BrokenBarrierException::class)
        fun awaitFrameReceive()

        /**
         * Notifies awaiting thread after [surface] is initiated and ready for incoming frames
         */
        fun onFrameReceived()

    }

    /**
     * Helper class that keeps the timestamp of the latest frame.
     */
    class TimestampRetriever {
        /**
         * -1 means no frame has been seen yet. Volatile so that a value written on one thread is
         * visible to readers on other threads without extra locking.
         */
        @Volatile
        var latestFrameTimestampUs = -1L
    }

}

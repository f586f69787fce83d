/*
 * Guards a decoder output surface with a single-permit semaphore, so lock blocks while another
 * caller holds the permit until unlock releases it; the frame hooks do nothing.
 */
package com.fenriro.sdk.export.internal

import com.fenriro.sdk.ve.media.DecoderOutputSurface
import java.util.concurrent.Semaphore

internal class DecoderSurfaceLockImpl : DecoderOutputSurface.SurfaceOutputLock {
    private val semaphore = Semaphore(1)

    override fun lock() {
        semaphore.acquire()
    }

    override fun unlock() {
        semaphore.release()
    }

    override fun onFrameReceived() {}
    override fun awaitFrameReceive() {}
}

package com.fenriro.sdk.ve.media

import androidx.annotation.Keep
import com.fenriro.sdk.core.media.ReleasableObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Owns a native queue of `size` buffers, freed by release().
 */
class BufferQueue(size: Int = 20) : ReleasableObject {

    private val callbacks = CopyOnWriteArrayList<Callback>()
    val nativeHandle = nativeInit(size)

    interface Callback {
        fun onBufferQueueStatusUpdated(availableBuffers: Int)
    }

    @Volatile
    var availableBuffers: Int = 0
        private set

    override fun release() {
        nativeRelease(nativeHandle)
    }

    fun addCallback(cb: Callback) {
        callbacks.add(cb)
    }

    fun removeCallback(cb: Callback) {
        callbacks.remove(cb)
    }

    private external fun nativeInit(size: Int): Long

    private external fun nativeRelease(nativeHandle: Long)

    @Suppress("UNUSED_PARAMETER") //method is called by native code
    @Keep
    private fun onNativeBufferQueueStatusUpdated(availableBuffers: Int) {
        this.availableBuffers = availableBuffers
        callbacks.forEach { cb ->
            cb.onBufferQueueStatusUpdated(availableBuffers)
        }
    }

    companion object {
        /**
         * The SDK's native media library, as the formatters that write into the queue load it: an
         * export's audio thread makes the queue before any of them.
         */
        init {
            System.loadLibrary("native-ve-sdk")
        }
    }
}

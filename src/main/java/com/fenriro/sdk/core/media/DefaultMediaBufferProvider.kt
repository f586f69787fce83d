/*
 * Pools up to limit direct byte buffers, lending each by slot index until it is released.
 */
package com.fenriro.sdk.core.media

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.LinkedBlockingDeque

/**
 * [limit] allowed allocated buffers
 */
class DefaultMediaBufferProvider(limit: Int) : MediaBufferProvider {

    private val allocatedBuffers = arrayOfNulls<ByteBuffer>(limit)
    private val availableQueue = LinkedBlockingDeque<Int>(allocatedBuffers.indices.toList())

    override fun isAvailable(): Boolean = availableQueue.peek() != null

    override fun provide(size: Int): MediaBufferProvider.MediaBuffer {
        // Blocks until some index is released if none is free.
        val nextIndex = availableQueue.takeFirst()

        // Allocates when the slot is empty (-1) or too small; capacity 1024 with size 512 reuses
        // the buffer.
        if (allocatedBuffers[nextIndex]?.capacity() ?: -1 < size) {
            allocatedBuffers[nextIndex] = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder())
        }

        return requireNotNull(allocatedBuffers[nextIndex]).apply {
            limit(size)
        }.let { MediaBufferProvider.MediaBuffer(nextIndex, it) }
    }

    override fun release(index: Int) {
        // Released indices go to the front, so the most recently freed buffer is lent next.
        availableQueue.putFirst(index)
    }
}

/*
 * Lends byte buffers tagged by index, which callers hand back through release.
 */
package com.fenriro.sdk.core.media

import java.nio.ByteBuffer

interface MediaBufferProvider {

    data class MediaBuffer(val index: Int, val data: ByteBuffer)

    fun isAvailable(): Boolean
    fun provide(size: Int) : MediaBuffer
    fun release(index: Int)
}

/*
 * Keeps decoded GIF frame buffers in an LRU cache whose size is counted in kilobytes and capped at
 * one fifth of the VM's max heap; the cache registers itself with CacheRegistry on creation.
 */
package com.fenriro.sdk.ve.media

import android.net.Uri
import android.util.LruCache
import com.fenriro.sdk.core.CacheRegistry
import java.nio.ByteBuffer

/**
 * LruCache implementation of [GifFramesCache]
 */
internal class DefaultGifFramesCache : GifFramesCache {

    private val maxSizeKb = Runtime.getRuntime().maxMemory() / 1024 / 5

    private val cache = object : LruCache<GifFramesCache.CacheKey, ByteBuffer>(maxSizeKb.toInt()) {

        override fun sizeOf(key: GifFramesCache.CacheKey, value: ByteBuffer): Int {
            // A buffer's size is its capacity in whole KB, so buffers under 1 KB count as 0.
            return value.capacity() / 1024
        }

    }

    init {
        CacheRegistry.register(this)
    }

    override fun evict(uri: Uri) {
        // Iterates over a snapshot, so removals do not touch the live key set.
        cache.snapshot().keys
            .filter { key -> key.uri == uri }
            .forEach { cache.remove(it) }
    }

    override fun evictAll() {
        cache.evictAll()
    }

    override fun get(key: GifFramesCache.CacheKey): ByteBuffer? {
        return cache.get(key)
    }

    override fun set(key: GifFramesCache.CacheKey, value: ByteBuffer) {
        cache.put(key, value)
    }

}

/*
 * Wraps an Android LruCache holding at most size entries, and registers itself with CacheRegistry
 * on construction so CacheRegistry.evictAll also clears it. set, get and evictAll forward directly
 * to the LruCache.
 */
package com.fenriro.sdk.core

import android.util.LruCache

internal class DefaultCacheElement<K : Any, V : Any>(size: Int) : CacheRegistry.Element<K, V> {

    val cache: LruCache<K, V> = LruCache(size)

    init {
        CacheRegistry.register(this)
    }

    override fun set(key: K, value: V) {
        cache.put(key, value)
    }

    override fun get(key: K): V? {
        return cache[key]
    }

    override fun evictAll() {
        cache.evictAll()
    }
}

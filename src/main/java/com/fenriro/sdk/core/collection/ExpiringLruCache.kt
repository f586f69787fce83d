package com.fenriro.sdk.core.collection

import android.os.SystemClock

/**
 * LRU cache of at most maxSize entries; an entry older than expirationMs reads as absent.
 * (Proposed core class: the audio browser's MubertTrackLoader uses it.)
 */
class ExpiringLruCache<K, V>(private val maxSize: Int, private val expirationMs: Long) {

    private val entries = object : LinkedHashMap<K, Pair<Long, V>>(maxSize, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, Pair<Long, V>>?) = size > maxSize
    }

    @Synchronized
    operator fun get(key: K): V? {
        val (time, value) = entries[key] ?: return null
        if (SystemClock.elapsedRealtime() - time > expirationMs) {
            entries.remove(key)
            return null
        }
        return value
    }

    @Synchronized
    operator fun set(key: K, value: V) {
        entries[key] = SystemClock.elapsedRealtime() to value
    }
}

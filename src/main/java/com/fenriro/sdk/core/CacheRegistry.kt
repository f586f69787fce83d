/*
 * Keeps a process-wide set of caches so a single evictAll clears each of them. Registration and
 * eviction synchronize on this object, and the LinkedHashSet ignores duplicate elements.
 * createDefault returns a DefaultCacheElement, which registers itself on construction.
 */
package com.fenriro.sdk.core

object CacheRegistry {

    private val caches: MutableSet<Element<*, *>> = LinkedHashSet()

    fun <K : Any, V : Any> createDefault(size: Int): Element<K, V> {
        return DefaultCacheElement<K, V>(size)
    }

    fun register(element: Element<*, *>) {
        synchronized(this) {
            caches.add(element)
        }
    }

    fun evictAll() {
        synchronized(this) {
            for (cache in caches) {
                cache.evictAll()
            }
        }
    }

    interface Element<K, V> {
        operator fun set(key: K, value: V)
        operator fun get(key: K): V?
        fun evictAll()
    }
}

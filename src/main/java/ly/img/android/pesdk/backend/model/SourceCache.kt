package ly.img.android.pesdk.backend.model

import ly.img.android.pesdk.backend.model.chunk.Releasable

/** A value per item of a list, made on first use, kept while the item is in the list. */
class SourceCache<K, V>(private val items: List<K>, private val factory: (K) -> V) {
    private val values = HashMap<K, V>()

    @Synchronized
    fun getOrNull(index: Int): V? {
        val key = items.getOrNull(index) ?: return null
        return values.getOrPut(key) { factory(key) }
    }

    /** Releases (where they can be released) and drops all values. */
    @Synchronized
    fun releaseAll() {
        for (value in values.values) (value as? Releasable)?.release()
        values.clear()
    }
}

/*
 * Presents a raw list as a read-only list of wrapped values followed by a fixed number of extra
 * items. Every read goes through get, which wraps raw items lazily and caches each wrapper per raw
 * value in a weak map, or takes the item from extraItems. Searches, iteration and subList all call
 * get, so they share and fill that cache. Callback registration is passed on only when the raw
 * list is itself a data source.
 */
package ly.img.android.pesdk.backend.model

import java.util.WeakHashMap
import ly.img.android.pesdk.backend.model.chunk.Recyclable
import ly.img.android.pesdk.backend.model.chunk.Releasable
import ly.img.android.pesdk.backend.model.chunk.Resettable
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.IDataSource

/**
 * Read-only list that wraps the items of [list] with [wrap] and appends extra items at the end.
 */
open class DelegateWrapperList<RawType, WrapperType>(
    val list: List<RawType>,
    extraItemFactory: ((Int) -> WrapperType)? = null,
    private val extraEndItemCount: Int = 0,
    val wrap: (RawType) -> WrapperType,
    val useEqualsInsteadOfSame: Boolean = true
) : List<WrapperType>, IDataSource {
    /**
     * The index is unused; the cache is keyed by the raw value, so equal raw items at different
     * positions share one wrapper.
     */
    private fun itemCache(index: Int, raw: RawType): WrapperType {
        return wrapperValueCache[raw] ?: wrap(raw).also {
            wrapperValueCache[raw] = it
        }
    }

    private val wrapperValueCache =
        WeakHashMap<RawType, WrapperType>() // Cache wrapper as long wrapped data exists

    override fun addCallback(callback: DataSourceArrayList.Callback) {
        (list as? IDataSource)?.addCallback(callback)
    }

    override fun contains(element: WrapperType): Boolean = (indexOf(element) != -1)

    override fun containsAll(elements: Collection<WrapperType>): Boolean {
        for (item in elements) {
            if (!contains(item)) return false
        }
        return true
    }

    override fun get(index: Int): WrapperType {
        // Example: with 3 raw items and extraEndItemCount 2, index 4 maps to extraItems[1].
        // Without a factory extraItems is empty, so indices past the raw list throw.
        return if (index in 0 until list.size) {
            itemCache(index, list[index])
        } else {
            extraItems[index - list.size]
        }
    }

    override val size: Int
        get() = list.size + extraEndItemCount

    /**
     * Each compared position is wrapped through get, so a search fills the cache up to the match.
     */
    override fun indexOf(element: WrapperType): Int = (0 until size).firstOrNull {
        if (useEqualsInsteadOfSame) this[it] == element else this[it] === element
    } ?: -1


    override fun isEmpty(): Boolean = (size < 1)

    override fun lastIndexOf(element: WrapperType): Int = (size - 1 downTo 0).firstOrNull {
        if (useEqualsInsteadOfSame) this[it] == element else this[it] === element
    } ?: -1

    override fun listIterator(): ListIterator<WrapperType> = listIterator(0)

    fun releaseWrapperCache() {
        // Only the first matching branch runs, so a wrapper that is both Recyclable and Releasable
        // is only recycled.
        wrapperValueCache.iterator().apply {
            for ((_, value) in this) {
                when (value) {
                    is Recyclable -> value.recycle()
                    is Releasable -> value.release()
                    is Resettable -> value.reset()
                }
            }
        }
        wrapperValueCache.clear()
    }

    override fun removeCallback(callback: DataSourceArrayList.Callback) {
        (list as? IDataSource)?.removeCallback(callback)
    }


    /**
     * Copies into a new ArrayList rather than returning a view, so later changes to the raw list
     * do not show up in it.
     */
    override fun subList(fromIndex: Int, toIndex: Int): List<WrapperType> {
        val count = toIndex - fromIndex
        return ArrayList<WrapperType>(count).apply {
            for (index in 0 until count) {
                add(this@DelegateWrapperList[fromIndex + index])
            }
        }
    }

    override fun iterator(): ListIterator<WrapperType> = listIterator()


    /**
     * hasNext reads size on every call, so the iterator follows growth or shrinking of the raw
     * list.
     */
    override fun listIterator(index: Int): ListIterator<WrapperType> = object : ListIterator<WrapperType> {
        private var currentIndex: Int = index

        override fun hasNext(): Boolean = this@DelegateWrapperList.size > currentIndex

        override fun hasPrevious(): Boolean = currentIndex > 0

        override fun next(): WrapperType = this@DelegateWrapperList[currentIndex++]

        override fun nextIndex(): Int = currentIndex

        override fun previous(): WrapperType = this@DelegateWrapperList[--currentIndex]

        override fun previousIndex(): Int = currentIndex - 1
    }

    /**
     * Built once at construction by calling the factory for each index from 0 until
     * extraEndItemCount.
     */
    private val extraItems: MutableList<WrapperType> = extraItemFactory?.let {
        MutableList(extraEndItemCount) {
            extraItemFactory.invoke(it)
        }
    } ?: mutableListOf<WrapperType>()
}

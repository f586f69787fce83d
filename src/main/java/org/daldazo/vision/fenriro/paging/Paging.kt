package org.daldazo.vision.fenriro.paging

import androidx.lifecycle.LiveData
import org.daldazo.vision.fenriro.music.LoadState
import org.daldazo.vision.fenriro.result.Event

/**
 * A paged source: loads pages keyed by K into data of type V and reports the loads as LiveData.
 */
interface Paging<K : Any, V : Any> {
    /** The first load: Loading, then Success, Empty or Error. */
    fun loadState(): LiveData<ViewState<V>>

    /** A pull-to-refresh reload: Loading, then Loaded or Failed. */
    fun refreshState(): LiveData<LoadState>

    /** The data a reload brought, once. */
    fun items(): LiveData<Event<Result<V>>>

    /** A next-page load: Loading, then Loaded or Failed. */
    fun loadMoreState(): LiveData<LoadState>

    /** The page a next-page load appended, once; data() then holds everything loaded. */
    fun diffs(): LiveData<Event<Result<V>>>

    fun data(): V?

    fun canLoadMore(): Boolean

    suspend fun loadInitial()

    suspend fun reload()

    suspend fun loadNextPage()
}

/*
 * Keeps the pages loaded so far for one list and reports each load through LiveData. loadInitial
 * drives loadState for the first screen; reload drives refreshState and hands a fresh first page
 * out through items; loadNextPage appends a page and reports through loadMoreState and diffs.
 * Subclasses only implement load for one page number, and loadFirst and loadNextPage keep loaded
 * and page in step. Every state change goes through LiveData.value, which must run on the main
 * thread, so these suspend functions must be called from it; load may switch threads inside.
 */
package org.daldazo.vision.fenriro.paging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CancellationException
import org.daldazo.vision.fenriro.music.LoadState
import org.daldazo.vision.fenriro.result.Event

/** A Paging over numbered pages of a list; subclasses load one page. */
abstract class ListPaging<ITEM> : Paging<PageParams, ListData<ITEM>> {
    /**
     * loadState is set by loadInitial, and by reload only when the refreshed list is empty.
     */
    private val loadState = MutableLiveData<ViewState<ListData<ITEM>>>()
    private val refreshState = MutableLiveData<LoadState>()
    private val items = MutableLiveData<Event<Result<ListData<ITEM>>>>()
    private val loadMoreState = MutableLiveData<LoadState>()
    private val diffs = MutableLiveData<Event<Result<ListData<ITEM>>>>()
    /**
     * This stays null until a first page succeeds. It is protected so that subclasses can edit the
     * list shown in place, as MusicFavoritePaging does.
     */
    protected var loaded: ListData<ITEM>? = null
    /**
     * This is the number of the last page loaded; it is 0 before the first load.
     */
    private var page = 0

    abstract suspend fun load(params: PageParams): ListData<ITEM>

    override fun loadState(): LiveData<ViewState<ListData<ITEM>>> = loadState
    override fun refreshState(): LiveData<LoadState> = refreshState
    override fun items(): LiveData<Event<Result<ListData<ITEM>>>> = items
    override fun loadMoreState(): LiveData<LoadState> = loadMoreState
    override fun diffs(): LiveData<Event<Result<ListData<ITEM>>>> = diffs
    override fun data(): ListData<ITEM>? = loaded
    /**
     * This is false before any page has loaded and after a page reports that it has no more.
     */
    override fun canLoadMore(): Boolean = loaded?.hasMore == true

    override suspend fun loadInitial() {
        loadState.value = ViewState.Loading
        try {
            val first = loadFirst()
            // An empty first page shows Empty and not Success, but it is still kept in loaded.
            loadState.value = if (first.items.isEmpty()) ViewState.Empty else ViewState.Success(first)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            loadState.value = ViewState.Error(e)
        }
    }

    override suspend fun reload() {
        refreshState.value = LoadState.Loading
        try {
            val first = loadFirst()
            // An empty refresh switches the screen to Empty and sends nothing through items, so
            // the adapter's list is not replaced.
            if (first.items.isEmpty()) loadState.value = ViewState.Empty
            else items.value = Event(Result.success(first))
            refreshState.value = LoadState.Loaded
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // loaded and page keep the earlier pages, because loadFirst assigns them only after
            // load returns.
            refreshState.value = LoadState.Failed(e)
        }
    }

    override suspend fun loadNextPage() {
        // There is no next page before a first load has succeeded.
        val current = loaded ?: return
        if (!current.hasMore) return
        loadMoreState.value = LoadState.Loading
        try {
            // page is raised only after load succeeds, so a failed page is asked for again by the
            // same number. For example, with page at 2 the call loads page 3, and page becomes 3
            // only on success.
            val next = load(PageParams(page + 1))
            page++
            // A new list, so the adapter diffs it against the one it shows.
            loaded = ListData((current.items + next.items).toMutableList(), next.hasMore)
            // The event carries only the newly loaded page, not the combined list that is kept in
            // loaded.
            diffs.value = Event(Result.success(next))
            loadMoreState.value = LoadState.Loaded
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            loadMoreState.value = LoadState.Failed(e)
        }
    }

    private suspend fun loadFirst(): ListData<ITEM> {
        // Page numbering starts at 1, and a reload starts again from there.
        val first = load(PageParams(1))
        page = 1
        loaded = first
        return first
    }
}

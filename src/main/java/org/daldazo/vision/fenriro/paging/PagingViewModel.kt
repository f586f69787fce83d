/*
 * Wraps a Paging source in a ViewModel. Every Paging member is delegated to that source, and its
 * initial load, reload and next-page calls run as coroutines in viewModelScope.
 */
package org.daldazo.vision.fenriro.paging

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

@Suppress("MemberVisibilityCanBePrivate")
abstract class PagingViewModel<K : Any, V : Any>(
    private val paging: Paging<K, V>
) : ViewModel(), Paging<K, V> by paging {

    private var loadingMore: Boolean = false

    // Set once the initial load has completed
    var initialized = false

    fun refreshOnLaunch() {
        viewModelScope.launch {
            loadInitial()
            initialized = true
        }
    }

    fun refresh() {
        viewModelScope.launch {
            reload()

        }
    }

    fun loadMore() {
        // While a next-page load is running, further calls do nothing, so repeated scroll triggers
        // start only one loadNextPage at a time.
        if (!loadingMore) {
            loadingMore = true
            viewModelScope.launch {
                loadNextPage()
                loadingMore = false
            }
        }
    }
}

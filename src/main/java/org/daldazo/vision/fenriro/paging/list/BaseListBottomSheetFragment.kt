/*
 * Shows a paged list in a bottom sheet and hands item handling to subclasses. onViewCreated finds
 * the views by id, attaches the adapter, creates the ViewModel and wires swipe-refresh and retry
 * to a reload. It then observes the ViewModel and asks for the first load. Five LiveData streams
 * drive the UI: the load state toggles the spinner and the empty and retry groups, the refresh
 * state stops the spinner, items and diffs go to the subclass hooks, and the load-more state sets
 * the adapter's footer.
 */
package org.daldazo.vision.fenriro.paging.list

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.daldazo.vision.fenriro.dialog.BottomSheetFragment
import org.daldazo.vision.fenriro.paging.PagingViewModel
import org.daldazo.vision.fenriro.result.EventObserver
import org.daldazo.vision.fenriro.music.LoadState
import org.daldazo.vision.fenriro.paging.NetworkState
import org.daldazo.vision.fenriro.paging.ViewState
import org.daldazo.vision.fenriro.R

abstract class BaseListBottomSheetFragment<K : Any, V : Any> : BottomSheetFragment() {

    var recyclerView: RecyclerView? = null
    var errorGroup: View? = null
    var errorMsg: TextView? = null
    var errorIcon: ImageView? = null
    var refreshLayout: SwipeRefreshLayout? = null
    var retryGroup: View? = null
    var emptyGroup: View? = null

    private lateinit var viewModel: PagingViewModel<K, V>

    /**
     * The adapter is built on first access in setupRecyclerView, before viewModel is assigned. Its
     * lambdas read viewModel only when invoked, so the adapter must not call them before
     * createViewModel returns.
     */
    val adapter: FeedListAdapter by lazy { createAdapter() }

    abstract fun createViewModel(): PagingViewModel<K, V>

    abstract fun getItemBinders(): Map<Class<out Any>, FeedListAdapter.FeedItemViewBinder<Any, RecyclerView.ViewHolder>>

    open fun createAdapter() =
        FeedListAdapter(getItemBinders(), { viewModel.loadMore() }, { viewModel.canLoadMore() })

    open fun setupRecyclerView() {
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = null
        }
        recyclerView?.adapter = adapter
    }

    open fun setupRefresh() {
        refreshLayout?.setOnRefreshListener { onRefresh() }
    }

    private fun onRefresh() {
        viewModel.refresh()
    }

    abstract fun onItemsLoaded(items: V)

    abstract fun onDataChanged(previous: V, new: V)

    open fun observeViewModel() {
        viewModel.loadState().observe(viewLifecycleOwner) { result: ViewState<V> ->
            emptyGroup?.visibility = View.GONE
            retryGroup?.visibility = View.GONE
            refreshLayout?.isRefreshing = false
            when (result) {
                is ViewState.Loading -> {
                    refreshLayout?.isRefreshing = true
                }
                is ViewState.Success -> {
                    onItemsLoaded(result.value)
                }
                is ViewState.Empty -> {
                    emptyGroup?.visibility = View.VISIBLE
                }
                is ViewState.Error -> {
                    retryGroup?.visibility = View.VISIBLE
                }
            }
        }
        viewModel.refreshState().observe(viewLifecycleOwner) { loadState: LoadState ->
            if (loadState is LoadState.Loaded || loadState is LoadState.Failed) {
                // Stops the spinner when a refresh finishes or fails, even if no new load result
                // arrives.
                refreshLayout?.isRefreshing = false
            }
        }
        // Failed results are dropped here, and only a successful item list reaches onItemsLoaded.
        viewModel.items().observe(viewLifecycleOwner, EventObserver { result ->
            result.getOrNull()?.let { onItemsLoaded(it) }
        })
        // Each paging state maps one-to-one to a NetworkState for the list footer, and a failure
        // carries its error along.
        viewModel.loadMoreState().observe(viewLifecycleOwner) { adapterState: LoadState ->
            when (adapterState) {
                is LoadState.Loading -> adapter.setNetworkState(NetworkState.loading())
                is LoadState.Loaded -> adapter.setNetworkState(NetworkState.loaded())
                is LoadState.Failed -> adapter.setNetworkState(NetworkState.error(adapterState.error))
            }
        }
        viewModel.diffs().observe(viewLifecycleOwner, EventObserver { result ->
            if (result.isSuccess) {
                // The previous data is read from the ViewModel when the diff event arrives.
                // onDataChanged runs only for a successful result, when both the old and the new
                // data are non-null.
                val oldItems = viewModel.data()
                if (oldItems != null) {
                    val data = result.getOrNull()
                    if (data != null) {
                        onDataChanged(oldItems, data)
                    }
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view?.findViewById(R.id.feed_list)
        refreshLayout = view?.findViewById(R.id.refresh_layout)
        retryGroup = view?.findViewById(R.id.retry_group)
        errorGroup = view?.findViewById(R.id.error_group)
        errorMsg = view?.findViewById(R.id.error_msg)
        errorIcon = view?.findViewById(R.id.error_icon)
        emptyGroup = view?.findViewById(R.id.empty_group)
        setupRecyclerView()
        // This assignment comes after setupRecyclerView, which works only because the adapter's
        // lambdas are deferred. It has to come before setupRefresh and observeViewModel, which
        // both use viewModel.
        viewModel = createViewModel()
        setupRefresh()
        view?.findViewById<View>(R.id.button_retry)?.setOnClickListener {
            onRetryClick(it)
        }
        // The observers are registered before submitRequest, so the first load's states reach the
        // UI.
        observeViewModel()
        submitRequest()
    }

    /**
     * Retry uses refresh, not refreshOnLaunch, so initialized is left unchanged.
     */
    private fun onRetryClick(view: View) {
        viewModel.refresh()
    }

    open fun submitRequest() {
        // The block waits until the fragment is resumed. The load itself then runs in
        // viewModelScope, so it is not tied to the fragment's lifecycle, and each new view starts
        // another initial load.
        lifecycleScope.launchWhenResumed {
            viewModel.refreshOnLaunch()
        }
    }
}

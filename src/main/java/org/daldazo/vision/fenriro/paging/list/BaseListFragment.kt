/*
 * An abstract base fragment for a paged feed screen, with concrete subclasses supplying the item
 * binders, the PagingViewModel, showItems and onDataChanged. In onViewCreated it finds the views
 * by id, attaches the lazily built adapter, gets the view model, wires swipe-to-refresh and the
 * retry button, subscribes to five LiveData streams, and then asks for the first load.
 * Whole-screen load state toggles the empty, retry and spinner views. Load-more state only drives
 * the adapter's footer row.
 */
package org.daldazo.vision.fenriro.paging.list

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.daldazo.vision.fenriro.paging.NetworkState
import org.daldazo.vision.fenriro.paging.PagingViewModel
import org.daldazo.vision.fenriro.result.EventObserver
import org.daldazo.vision.fenriro.R
import org.daldazo.vision.fenriro.music.LoadState
import org.daldazo.vision.fenriro.paging.ViewState

abstract class BaseListFragment<K : Any, V : Any> : Fragment() {
    var recyclerView: RecyclerView? = null
    var errorGroup: View? = null
    var errorMessage: TextView? = null
    var errorIcon: ImageView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var retryGroup: View? = null
    private var emptyGroup: View? = null

    /**
     * Built on first access in setupRecyclerView, before viewModel is assigned; this works because
     * the lambdas read viewModel only when the adapter invokes them.
     */
    val adapter: FeedListAdapter by lazy {
        createAdapter()
    }
    /**
     * Assigned in onViewCreated after setupRecyclerView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: PagingViewModel<K, V>

    abstract fun getItemBinders(): Map<Class<out Any>, FeedListAdapter.FeedItemViewBinder<Any, RecyclerView.ViewHolder>>

    open fun createAdapter() =
        FeedListAdapter(getItemBinders(), onLoadMore = { viewModel.loadMore() }, canLoadMore = {
            viewModel.canLoadMore()
        })

    fun getEmptyGroup() = emptyGroup

    fun getRefreshLayout() = refreshLayout

    fun getRetryGroup() = retryGroup

    abstract fun createViewModel(): PagingViewModel<K, V>

    open fun setupRecyclerView() {
        recyclerView?.also {
            it.layoutManager = LinearLayoutManager(context)
            // With no animator, inserts, removals and changes (including the footer row) show up
            // at once without animation.
            it.itemAnimator = null
        }

        recyclerView?.adapter = adapter
    }


    open fun setupRefresh() {
        refreshLayout?.setOnRefreshListener {
            reloadOnRefresh()
        }
    }

    private fun reloadOnRefresh() {
        viewModel.refresh()
    }

    open fun observeViewModel() {
        viewModel.loadState().observe(viewLifecycleOwner) { viewState ->
            dispatchLoadState(viewState)
        }

        viewModel.refreshState().observe(viewLifecycleOwner) {
            dispatchRefreshState(it)
        }

        // Failed results are dropped, because getOrNull returns null for them and so showItems
        // never runs.
        viewModel.items().observe(viewLifecycleOwner, EventObserver { result ->
            result.getOrNull()?.also { showItems(it) }
        })

        viewModel.loadMoreState().observe(viewLifecycleOwner) { viewState ->
            dispatchLoadMoreState(viewState)
        }

        viewModel.diffs().observe(viewLifecycleOwner, EventObserver { result ->
            if (result.isSuccess) {
                // The old items are whatever the view model holds when this diff is delivered.
                val oldItems = viewModel.data()
                val newItems = result.getOrNull()
                // If either side is null, the diff is skipped silently.
                if (oldItems != null && newItems != null) {
                    onDataChanged(oldItems, newItems)
                }
            }
        })
    }

    /**
     * Hides empty, retry and spinner first so that only the matching state is visible; for
     * example, Error after Loading turns the spinner off and shows retry. Other ViewState kinds
     * fall into else and leave all three hidden.
     */
    private fun dispatchLoadState(viewState: ViewState<V>) {
        emptyGroup?.visibility = View.GONE
        retryGroup?.visibility = View.GONE
        refreshLayout?.isRefreshing = false
        when (viewState) {
            is ViewState.Loading -> {
                refreshLayout?.isRefreshing = true
            }
            is ViewState.Success -> {
                showItems(viewState.value)
            }
            is ViewState.Empty -> {
                emptyGroup?.visibility = View.VISIBLE
            }
            is ViewState.Error -> {
                retryGroup?.visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    /**
     * Only the swipe spinner reacts to refresh state; list content is left to the loadState and
     * items streams.
     */
    private fun dispatchRefreshState(loadingState: LoadState) {
        when (loadingState) {
            is LoadState.Loading -> {
                refreshLayout?.isRefreshing = true
            }
            is LoadState.Loaded -> {
                refreshLayout?.isRefreshing = false
            }
            is LoadState.Failed -> refreshLayout?.isRefreshing = false
        }
    }

    /**
     * Load-more progress is shown as the adapter's footer row; Failed passes its error to that
     * row.
     */
    private fun dispatchLoadMoreState(loadingState: LoadState) {
        when (loadingState) {
            is LoadState.Loading -> adapter.setNetworkState(NetworkState.loading())
            is LoadState.Loaded -> adapter.setNetworkState(NetworkState.loaded())
            is LoadState.Failed -> adapter.setNetworkState(NetworkState.error(loadingState.error))
        }
    }

    abstract fun onDataChanged(oldItems: V, newItems: V)
    abstract fun showItems(items: V)

    open fun submitRequest() {
        // launchWhenResumed waits until the fragment is resumed and pauses while it drops below
        // that state.
        lifecycleScope.launchWhenResumed {
            viewModel.refreshOnLaunch()
        }
    }

    /**
     * Order matters: views must be found before setupRecyclerView and setupRefresh use them, and
     * viewModel must exist before observeViewModel and submitRequest.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.feed_list)
        refreshLayout = view.findViewById(R.id.refresh_layout)
        retryGroup = view.findViewById(R.id.retry_group)
        errorGroup = view.findViewById(R.id.error_group)
        errorMessage = view.findViewById(R.id.error_msg)
        errorIcon = view.findViewById(R.id.error_icon)
        emptyGroup = view.findViewById(R.id.empty_group)
        setupRecyclerView()
        viewModel = createViewModel()
        setupRefresh()
        // Nullable lookup, so a layout with no retry button simply gets no listener.
        view.findViewById<View?>(R.id.button_retry)?.setOnClickListener {
            onRetryClick(
                it
            )
        }
        observeViewModel()
        submitRequest()
    }

    private fun onRetryClick(view: View) {
        viewModel.refresh()
    }
}

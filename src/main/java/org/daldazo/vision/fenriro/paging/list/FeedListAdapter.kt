/*
 * A RecyclerView ListAdapter that shows mixed model types by handing each one to a
 * FeedItemViewBinder keyed by the model's exact class and by view type. It appends one footer row
 * for the network state whenever that state is set and not SUCCESS. Binding near the end of the
 * list triggers the load-more callback. The loadingMore flag blocks repeat requests until
 * setNetworkState reports a status other than RUNNING. Diffing goes through FeedDiffCallback,
 * which passes each comparison to the binder for that class.
 */
package org.daldazo.vision.fenriro.paging.list

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.daldazo.vision.fenriro.paging.ItemType
import org.daldazo.vision.fenriro.paging.NetworkState
import org.daldazo.vision.fenriro.paging.Status

open class FeedListAdapter(
    private val viewBinders: Map<Class<out Any>, FeedItemViewBinder<Any, RecyclerView.ViewHolder>>,
    private val onLoadMore: (() -> Unit)? = null,
    private val canLoadMore: (() -> Boolean)? = null,
    private val networkStateViewBinder: BaseNetworkStateViewBinder = NetworkStateViewBinder(onLoadMore)
) : ListAdapter<Any, RecyclerView.ViewHolder>(FeedDiffCallback(viewBinders)) {

    /**
     * Null means no footer row.
     */
    private var networkState: NetworkState? = null
    private var loadingMore: Boolean = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * associateBy keeps the last binder when two report the same view type.
     */
    private val binderByViewType = viewBinders.values.associateBy { it.getViewType() }
    fun getBinder(viewType: Int): FeedItemViewBinder<Any, RecyclerView.ViewHolder> {
        // getValue throws NoSuchElementException for a view type that has no binder.
        return binderByViewType.getValue(viewType)
    }

    fun isNetworkStateVisible(): Boolean {
        return networkState != null && networkState?.status != Status.SUCCESS
    }

    override fun getItemCount(): Int {
        // For example, 20 items with a RUNNING state gives 21 rows, and the footer sits at
        // position 20.
        return super.getItemCount() + if (isNetworkStateVisible()) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (isNetworkStateVisible() && position == itemCount - 1) {
            ItemType.TYPE_NETWORK_STATE.ordinal
        } else {
            // getValue requires an exact class match, so a subclass of a mapped model class
            // throws.
            val viewBinder = getItem(position)?.let { viewBinders.getValue(it::class.java) }
            val binder = viewBinder ?: return ItemType.TYPE_UNKNOWN.ordinal
            return binder.getViewType()
        }
    }

    fun setNetworkState(newNetworkState: NetworkState?) {
        val previousState: NetworkState? = networkState
        val previousExtraRow: Boolean = isNetworkStateVisible()
        networkState = newNetworkState
        val newExtraRow = isNetworkStateVisible()
        // For 20 items, the footer appearing inserts at 20 and disappearing removes at 20. If it
        // was visible before and after but the state differs by equals, only the last row is
        // rebound.
        if (previousExtraRow != newExtraRow) {
            val offset = super.getItemCount()
            if (previousExtraRow) {
                notifyItemRemoved(offset)
            } else {
                notifyItemInserted(offset)
            }
        } else if (newExtraRow && previousState != newNetworkState) {
            notifyItemChanged(itemCount - 1)
        }
        // Clearing on loaded or error allows the next near-end bind to request again.
        loadingMore = newNetworkState?.status == Status.RUNNING
    }

    fun requestLoadMore() {
        // A null canLoadMore counts as false. Setting loadingMore right away stops the following
        // near-end binds from requesting again before the RUNNING state arrives.
        if (true == canLoadMore?.invoke() && !loadingMore) {
            loadingMore = true
            // Posting runs onLoadMore on a later main-thread message, not inside the bind call.
            handler.post { onLoadMore?.invoke() }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ItemType.TYPE_NETWORK_STATE.ordinal -> networkStateViewBinder.bind(
                networkState,
                holder as BaseNetworkStateViewHolder
            )
            else -> {
                // Ask for the next page once binding reaches the last few rows
                if (position >= itemCount - 3) {
                    requestLoadMore()
                }
                val binder = getBinder(getItemViewType(position))
                binder.bind(getItem(position), holder)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        when (getItemViewType(position)) {
            ItemType.TYPE_NETWORK_STATE.ordinal -> networkStateViewBinder.bindWithPayloads(
                networkState,
                holder as BaseNetworkStateViewHolder,
                payloads
            )
            else -> {
                // itemCount includes any footer; with 20 items and no footer, binds at positions
                // 17 to 19 trigger a request.
                if (position >= itemCount - 3) {
                    requestLoadMore()
                }
                val binder = getBinder(getItemViewType(position))
                binder.bindWithPayloads(getItem(position), holder, payloads)
            }
        }
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == ItemType.TYPE_NETWORK_STATE.ordinal) {
            networkStateViewBinder.createViewHolder(parent)
        } else {
            getBinder(viewType).createViewHolder(parent)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Footer holders are skipped because their view type has no binder, and getBinder would
        // throw.
        if (holder !is BaseNetworkStateViewHolder) {
            getBinder(holder.itemViewType).onViewAttached(holder)
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder !is BaseNetworkStateViewHolder) {
            getBinder(holder.itemViewType).onViewDetached(holder)
        }
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder !is BaseNetworkStateViewHolder) {
            getBinder(holder.itemViewType).onViewRecycled(holder)
        }
        super.onViewRecycled(holder)
    }

    /**
     * Each binder is the DiffUtil callback for its own model type and also creates and binds that
     * type's views.
     */
    abstract class FeedItemViewBinder<M, VH : RecyclerView.ViewHolder>(
        val modelClass: Class<out M>
    ) :
        DiffUtil.ItemCallback<M>() {
        abstract fun bind(model: M, viewHolder: VH)
        /**
         * By default payloads are ignored and a full bind runs.
         */
        open fun bindWithPayloads(model: M, viewHolder: VH, payloads: List<Any>) {
            bind(model, viewHolder)
        }

        abstract fun createViewHolder(parent: ViewGroup): VH
        abstract fun getViewType(): Int
        open fun onViewAttached(viewHolder: VH) {}
        open fun onViewDetached(viewHolder: VH) {}
        open fun onViewRecycled(viewHolder: VH) {}
    }

    class FeedDiffCallback(private val binders: Map<Class<out Any>, FeedItemViewBinder<Any, RecyclerView.ViewHolder>>) : DiffUtil.ItemCallback<Any>() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            // Items of different classes are never the same, so a type change is diffed as a
            // removal plus an insertion.
            return if (oldItem::class.java != newItem::class.java) {
                false
            } else {
                binders[oldItem::class.java]?.areItemsTheSame(oldItem, newItem) ?: false
            }
        }

        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            // DiffUtil calls this only after areItemsTheSame returned true, so both items share a
            // class; an unmapped class gives false.
            return binders[oldItem::class.java]?.areContentsTheSame(oldItem, newItem) ?: false
        }
    }
}

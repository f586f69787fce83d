/*
 * Shows at most one footer row below a list, driven by placeholderState: LoadMore shows a button
 * that calls onLoadMore, Loading shows a progress bar, and every other state leaves the adapter
 * empty. Assigning the property compares the old and new state and sends the matching insert,
 * remove or change for position 0. getItemCount and onBindViewHolder both read the current state,
 * so the row always reflects the latest assignment.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ItemLoadMoreBinding
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel.MusicLibraryPlaceholderState as PlaceholderState
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

class ReposLoadStateAdapter(private val onLoadMore: () -> Unit) :
    RecyclerView.Adapter<ReposLoadStateAdapter.ReposLoadStateViewHolder>() {

    var placeholderState: PlaceholderState = PlaceholderState.Idle
        set(loadState) {
            // Assigning an equal state does nothing; otherwise the notification is chosen from
            // visibility before and after, e.g. Idle to Loading inserts, Loading to LoadMore
            // changes, LoadMore to Idle removes.
            if (field != loadState) {
                val oldItem = displayLoadStateAsItem(field)
                val newItem = displayLoadStateAsItem(loadState)

                // Two hidden states fall through every branch, since no row exists to update.
                if (oldItem && !newItem) {
                    notifyItemRemoved(0)
                } else if (newItem && !oldItem) {
                    notifyItemInserted(0)
                } else if (oldItem && newItem) {
                    notifyItemChanged(0)
                }
                field = loadState
            }
        }

    /**
     * Only these two states produce a row, so getItemCount and the setter agree on whether
     * position 0 exists.
     */
    private fun displayLoadStateAsItem(loadState: PlaceholderState): Boolean {
        return loadState is PlaceholderState.LoadMore || loadState is PlaceholderState.Loading
    }

    class ReposLoadStateViewHolder(
        val binding: ItemLoadMoreBinding,
        onLoadMore: () -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The listener is attached once per holder rather than per bind, so it keeps the callback
         * given at creation; the helper throttles repeated taps.
         */
        init {
            binding.loadMore.setOneFirePerIntervalClickListener {
                onLoadMore()
            }
        }

        fun bind(item: PlaceholderState) {
            // States other than the three listed leave both views as the previous bind set them.
            when (item) {
                is PlaceholderState.Loading -> {
                    binding.loadMore.isVisible = false
                    binding.progressBar.isVisible = true
                }

                is PlaceholderState.LoadMore -> {
                    binding.loadMore.isVisible = true
                    binding.progressBar.isVisible = false
                }

                is PlaceholderState.Idle -> {
                    binding.loadMore.isVisible = false
                    binding.progressBar.isVisible = false
                }

                else -> Unit
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A single layout id serves as the one view type.
        return R.layout.item_load_more
    }

    override fun onBindViewHolder(holder: ReposLoadStateViewHolder, position: Int) {
        holder.bind(placeholderState)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReposLoadStateViewHolder {
        val binding = ItemLoadMoreBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ReposLoadStateViewHolder(binding, onLoadMore)
    }

    override fun getItemCount(): Int {
        return if (displayLoadStateAsItem(placeholderState)) {
            1
        } else {
            0
        }
    }

}

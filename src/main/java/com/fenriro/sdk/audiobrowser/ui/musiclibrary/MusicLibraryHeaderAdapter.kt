/*
 * Single-item adapter that shows one section header: a title picked by headerViewType and an
 * optional view-all button that invokes onViewAll. getItemCount is fixed at 1 and getItemViewType
 * returns headerViewType, so each instance adds exactly one header of its given type. The public
 * type constants also let HomeRecyclerItemDecorator find collections and genres headers to space
 * them and draw dividers. When useGridLayoutManager is true, the header is stretched across all
 * grid columns.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ViewMusicLibraryListHeaderBinding
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

class MusicLibraryHeaderAdapter(
    private val headerViewType: Int,
    private val viewAllAvailable: Boolean = true,
    private val useGridLayoutManager: Boolean = true,
    private val onViewAll: () -> Unit
) : RecyclerView.Adapter<MusicLibraryHeaderAdapter.HeaderViewHolder>() {

    companion object {
        const val VIEW_TYPE_POPULAR_HEADER = 11
        const val VIEW_TYPE_COLLECTIONS_HEADER = 12
        const val VIEW_TYPE_GENRES_HEADER = 13
    }

    override fun getItemCount(): Int = 1

    override fun getItemViewType(position: Int): Int {
        return headerViewType
    }

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        // Make sure the item view occupies all columns space
        if (useGridLayoutManager) {
            // This cast requires a StaggeredGridLayoutManager parent whenever useGridLayoutManager
            // is true; any other manager throws ClassCastException.
            val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            layoutParams.isFullSpan = true
        }
        holder.onBind(headerViewType, viewAllAvailable)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        val binding = ViewMusicLibraryListHeaderBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // onViewAll is handed over at creation because the button's action does not depend on the
        // bound position.
        return HeaderViewHolder(binding, onViewAll)
    }

    class HeaderViewHolder(
        private val binding: ViewMusicLibraryListHeaderBinding,
        onViewAll: () -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            // Set once per holder in init, not on each bind, since the same onViewAll applies to
            // every bind.
            binding.viewAllButton.setOneFirePerIntervalClickListener {
                onViewAll.invoke()
            }
        }

        fun onBind(viewType: Int, viewAllAvailable: Boolean) = with(binding) {
            // A view type outside the three constants gets an empty title.
            headerText.text = when(viewType) {
                VIEW_TYPE_POPULAR_HEADER -> root.resources.getString(R.string.music_library_popular)
                VIEW_TYPE_COLLECTIONS_HEADER -> root.resources.getString(R.string.music_library_collections)
                VIEW_TYPE_GENRES_HEADER -> root.resources.getString(R.string.music_library_genres)
                else -> ""
            }
            // isVisible set to false makes the button GONE, so it takes no space in the layout.
            viewAllButton.isVisible = viewAllAvailable
        }
    }
}

/*
 * Displays music library categories as cells, each with a title and a rounded cover image; tapping
 * a cell passes its category to the action callback. ListAdapter compares submitted lists with
 * CategoryItemDiffCallback to decide which cells to rebind. Cover loading goes through the
 * injected ImageLoader, and once an image or its fallback settles, the title switches to a light
 * colour. Each bind first restores the layout's title colour, so recycled cells start from their
 * default look.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.musicLibrary.CategoryItemDiffCallback
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicLibraryCollectionCellBinding
import com.fenriro.sdk.audiobrowser.ext.buildScaledPreviewUri
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import android.widget.ImageView

internal class CollectionsAdapter(
    private val imageLoader: ImageLoader,
    private val actionCallback: MusicLibraryActionCallback
) : ListAdapter<MusicLibraryData.Category, CollectionsAdapter.CollectionViewHolder>(CategoryItemDiffCallback()) {

    companion object {
        /**
         * This constant is the adapter's only view type and is visible outside it.
         */
        const val VIEW_TYPE_COLLECTION = 22

        /**
         * Passed to buildScaledPreviewUri as the requested preview size.
         */
        private const val COVER_SIZE = 256
    }

    override fun getItemViewType(position: Int) = VIEW_TYPE_COLLECTION

    inner class CollectionViewHolder(private val binding: ItemMusicLibraryCollectionCellBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Read when the holder is created, before any bind changes the colour, so it keeps the
         * colour from the layout.
         */
        private val layoutTitleColors = binding.collectionName.textColors

        fun onBind(data: MusicLibraryData.Category) {
            binding.collectionName.text = data.trackCategory.title
            // Undoes the light colour a previous cover load may have set on this recycled view.
            binding.collectionName.setTextColor(layoutTitleColors)
            binding.collectionCover.loadCollectionCover(
                data.trackCategory.imageUrl,
                binding.root.resources.getDimensionPixelSize(R.dimen.music_library_collection_image_rounding)
            ) {
                // This runs after both a successful and a failed load, so the title turns light
                // either way.
                binding.collectionName.setTextColor(binding.root.resources.getColor(R.color.musicLibraryCollectionLight))
            }

            // Set again on each bind so the click opens the category currently shown.
            binding.root.setOneFirePerIntervalClickListener {
                actionCallback.onOpenCategory(data.trackCategory)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemMusicLibraryCollectionCellBinding.inflate(inflater, parent, false)
        return CollectionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
        val collection = getItem(position)
        holder.onBind(collection)
    }

    /**
     * A null imageUrl is passed on to buildScaledPreviewUri unchanged. While loading, the
     * placeholder drawable shows; on failure, the default collection icon shows instead.
     */
    private fun ImageView.loadCollectionCover(imageUrl: String?, cornerRadiusPx: Int, onResourceReady: () -> Unit) {
        val uri = imageUrl.buildScaledPreviewUri(COVER_SIZE)
        imageLoader.loadThumbnail(
            view = this,
            uri = uri,
            placeholderRes = R.drawable.bg_music_library_collection_placeholder,
            errorPlaceholderRes = R.drawable.ic_music_library_collection_default,
            cornerRadiusPx = cornerRadiusPx,
            isCircle = false,
            onResourceReady = { _ ->
                onResourceReady.invoke()
            },
            onFailed = {
                onResourceReady.invoke()
            }
        )
    }
}

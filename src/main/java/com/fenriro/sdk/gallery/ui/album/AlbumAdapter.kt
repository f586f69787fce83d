/*
 * Lists albums with a title, an item count and a thumbnail, and reports a tapped album through
 * onAlbumClickedCallback. Updates are diffed with DIFF_CALLBACK, which compares whole Album
 * values, and the adapter opts out of stable ids. Each bind fills the row from one Album and
 * replaces the row's click listener with one bound to that album.
 */
package com.fenriro.sdk.gallery.ui.album

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.databinding.ItemAlbumBinding

class AlbumAdapter(
    private val imageLoader: ImageLoader,
    private val onAlbumClickedCallback: (Album) -> Unit
) :
    ListAdapter<Album, AlbumAdapter.AlbumViewHolder>(DIFF_CALLBACK) {

    init {
        // Without stable ids, RecyclerView tracks rows through positions and the diff results
        // rather than through getItemId.
        setHasStableIds(false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        val viewBinding = ItemAlbumBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return AlbumViewHolder(viewBinding)
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        getItem(position)?.let(holder::bind)
    }

    inner class AlbumViewHolder(private val viewBinding: ItemAlbumBinding) :
        RecyclerView.ViewHolder(viewBinding.root) {

        private fun getFormattedItemsCount(album: Album): String {
            // Plain decimal text with no plural wording; for example, 12 becomes "12".
            return "${album.itemsCount}"
        }

        fun bind(album: Album) {
            viewBinding.albumItemTitleView.text =
                album.title.ifEmpty { viewBinding.root.context.getString(R.string.gallery_album_untitled) }
            viewBinding.albumItemImagesCountView.text = getFormattedItemsCount(album)
            viewBinding.root.setOnClickListener { onAlbumClickedCallback(album) }

            // Any result other than VALID_FILE, null included, shows the error drawable instead of
            // loading the image.
            when (album.validationResult) {
                MediaValidationResultType.VALID_FILE -> imageLoader.loadImage(
                    view = viewBinding.albumItemThumbnailView,
                    uri = album.sourceUri,
                    placeholderRes = R.drawable.bg_image_placeholder_error
                )

                else -> viewBinding.albumItemThumbnailView.setImageResource(
                    R.drawable.bg_image_placeholder_error
                )
            }
        }
    }
}

internal val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Album>() {

    // Matching is by equality, so an equal Album in a new instance counts as the same item and
    // is kept in place rather than removed and inserted.
    override fun areItemsTheSame(oldItem: Album, newItem: Album): Boolean {
        return oldItem == newItem
    }

    // ListAdapter asks this only for pairs that areItemsTheSame already matched, and that match
    // requires equality, so this returns true for every pair it sees. An album whose fields
    // changed is removed and inserted rather than rebound in place.
    override fun areContentsTheSame(oldItem: Album, newItem: Album): Boolean {
        return oldItem == newItem
    }
}

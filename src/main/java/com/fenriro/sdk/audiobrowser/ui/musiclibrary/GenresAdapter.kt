/*
 * Shows genre categories as cells, each with a title and a circular cover, and sends a tap on a
 * cell to the action callback's onOpenGenre. ListAdapter diffs each submitted list with
 * CategoryItemDiffCallback. onCreateViewHolder inflates the cell binding, and onBindViewHolder
 * hands the item at that position to the inner holder, which uses the adapter's imageLoader and
 * actionCallback. Every position reports VIEW_TYPE_GENRE, which HomeRecyclerItemDecorator checks
 * to give genre cells their side spacing.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.musicLibrary.CategoryItemDiffCallback
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicLibraryGenreCellBinding
import com.fenriro.sdk.audiobrowser.ext.buildScaledPreviewUri
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

class GenresAdapter(
    private val imageLoader: ImageLoader,
    private val actionCallback: MusicLibraryActionCallback
    ) : ListAdapter<MusicLibraryData.Category, GenresAdapter.GenreViewHolder>(CategoryItemDiffCallback()) {

    companion object {
        /**
         * Public so the decorator can recognise genre cells, so it must not match any other view
         * type shown in the same list.
         */
        const val VIEW_TYPE_GENRE = 33

        /**
         * Passed to buildScaledPreviewUri when the cover request is built.
         */
        private const val COVER_SIZE = 128
    }

    private fun loadGenreCover(view: ImageView, imageUrl: String?) {
        // The nullable URL goes to buildScaledPreviewUri unchanged, so what a missing URL loads
        // depends on that extension and the loader.
        imageLoader.loadImage(
            view,
            imageUrl.buildScaledPreviewUri(COVER_SIZE),
            placeholderRes = R.drawable.bg_music_library_genre_placeholder,
            errorPlaceholderRes = R.drawable.ic_music_library_genre_default,
            isCircle = true
        )
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_GENRE
    }

    override fun onBindViewHolder(holder: GenreViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenreViewHolder {
        val binding = ItemMusicLibraryGenreCellBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return GenreViewHolder(binding)
    }

    /**
     * Inner so it can use the enclosing adapter's imageLoader, actionCallback and loadGenreCover.
     */
    inner class GenreViewHolder(private val binding: ItemMusicLibraryGenreCellBinding): RecyclerView.ViewHolder(binding.root) {

        fun onBind(data: MusicLibraryData.Category) = with(binding) {
            val genre = data.trackCategory

            genreTitle.setText(genre.title)
            // The listener is set again on every bind, so a recycled holder opens the genre it
            // shows now and not an earlier one.
            root.setOneFirePerIntervalClickListener {
                actionCallback.onOpenGenre(genre)
            }
            loadGenreCover(genreCover, genre.imageUrl)
        }
    }
}

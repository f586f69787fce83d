package com.fenriro.sdk.gallery.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.databinding.ItemSelectedGalleryThumbnailBinding
import java.util.Locale

class GallerySelectedItemsAdapter(
    private val imageLoader: ImageLoader,
    private val durationFormatter: DurationFormatter,
    private val clickCallback: (GalleryResource) -> Unit
) :
    ListAdapter<GalleryResource?, GallerySelectedItemsAdapter.ViewHolder>(DIFF_CALLBACK) {

    /**
     * The id folds the thumbnail's 128-bit UUID into 64 bits by XOR-ing its two halves. Null
     * entries get NO_ID.
     */
    override fun getItemId(position: Int): Long {
        val item = getItem(position) ?: return RecyclerView.NO_ID
        val uuid = item.provideThumbId().uuid
        return uuid.leastSignificantBits xor uuid.mostSignificantBits
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemBinding = ItemSelectedGalleryThumbnailBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(itemBinding, clickCallback)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Null entries are allowed in the list and are not bound.
        val item = getItem(position) ?: return
        holder.bind(item)
    }

    inner class ViewHolder(
        private val binding: ItemSelectedGalleryThumbnailBinding,
        onItemClicked: (GalleryResource) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * This holds the last bound item. The listener below is set once per holder and reads it
         * at click time, so a recycled holder reports its current item. Before the first bind, a
         * click does nothing.
         */
        private var item: GalleryResource? = null

        init {
            binding.selectedDeleteButton.setOneFirePerIntervalClickListener {
                item?.let(onItemClicked)
            }
        }

        fun bind(item: GalleryResource) {
            this.item = item

            when (item) {
                is ImageGalleryResource -> {
                    // The label is hidden or shown explicitly on every bind because holders are
                    // reused across image and video items.
                    binding.selectedDurationLabelView.isGone = true
                }
                is VideoGalleryResource -> {
                    binding.selectedDurationLabelView.isVisible = true
                    val duration = item.provideDuration()
                    binding.selectedDurationLabelView.text = durationFormatter.format(duration, Locale.getDefault())
                }
            }

            // A null validation result shows the plain placeholder. Any result other than
            // VALID_FILE shows the error drawable. Valid files fall back to the error drawable if
            // loading fails.
            when (item.validationResult) {
                MediaValidationResultType.VALID_FILE -> {
                    imageLoader.loadThumbnail(
                        view = binding.selectedThumbnailImageView,
                        uri = item.sourceUri,
                        placeholderRes = R.drawable.bg_image_placeholder_error
                    )
                }

                null -> {
                    binding.selectedThumbnailImageView.setImageResource(R.drawable.bg_image_placeholder)
                }

                else -> {
                    binding.selectedThumbnailImageView.setImageResource(R.drawable.bg_image_placeholder_error)
                }
            }
        }
    }
}

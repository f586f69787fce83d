/*
 * Shows gallery items as checkable thumbnails, diffed by DIFF_CALLBACK. Each ViewHolder binds one
 * item: it loads a thumbnail for valid files and sets a fixed placeholder otherwise. It then
 * stores the item in the container's tag and its validity in isValid. The click listener, set up
 * once per holder, reads both back, so a tap acts on the item last bound to that holder.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.databinding.ItemSimpleGalleryThumbBinding
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.media.gallery.Empty
import com.fenriro.sdk.core.media.gallery.Video
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar

internal class CheckableGalleryAdapter(
    private val imageLoader: ImageLoader?,
    private val durationFormatter: DurationFormatter?,
    val onSelectItemCallback: (CheckableSimpleGalleryResource) -> Unit
) : ListAdapter<CheckableSimpleGalleryResource, CheckableGalleryAdapter.ViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSimpleGalleryThumbBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    inner class ViewHolder(val binding: ItemSimpleGalleryThumbBinding) :
        AbstractViewHolder<CheckableSimpleGalleryResource>(binding.root) {
        /**
         * Holder state that outlives a single binding: each onBind overwrites it for a new item,
         * and the click listener reads it.
         */
        var isValid: Boolean = true

        init {
            // Registered once at creation, not per bind; the item comes from the tag, so a tap
            // before the first onBind finds no tag and does nothing.
            containerView.setOneFirePerIntervalClickListener {
                (containerView.tag as? CheckableSimpleGalleryResource)?.let { resource ->
                    if (isValid || resource.data is Empty) {
                        // If it's already checked and uncheckable - don't do anything
                        if (!resource.checked || !resource.uncheckable) {
                            // Taps on unchecked items, and on checked items that can be unchecked,
                            // reach the callback; a checked, uncheckable item is ignored. Empty
                            // items get here whatever isValid says.
                            onSelectItemCallback(resource)
                        }
                    } else {
                        // Invalid non-Empty items never reach the callback; the user sees a
                        // snackbar instead.
                        containerView.showSnackbar(R.string.background_effect_invalid_file)
                    }
                }
            }
        }

        override fun onBind(data: CheckableSimpleGalleryResource) {
            with(binding.checkableThumbView) {
                data.let {
                    // Duration text is written only for videos; other items keep the old text, but
                    // the next visibility step hides it.
                    if (it.data is Video) {
                        checkableGalleryItemBinding.durationView.text =
                            durationFormatter?.format(it.data.duration)
                    }

                    // Only VALID_FILE counts as valid; any other result, for any kind of item,
                    // takes the placeholder branch.
                    isValid = data.let {
                        it.data.validationResultType == MediaValidationResultType.VALID_FILE
                    }
                    checkableGalleryItemBinding.durationView.isVisible = (it.data is Video) && isValid
                    if (isValid) {
                        // Both success and failure hide the throbber, so it goes away whether or
                        // not the thumbnail loads.
                        imageLoader?.loadThumbnail(
                            view = checkableGalleryItemBinding.thumbImageView,
                            uri = data.data.sourceUri,
                            placeholderRes = R.drawable.bg_image_placeholder_error,
                            onResourceReady = {
                                binding.checkableThumbTrobber.isVisible = false
                            },
                            onFailed = {
                                binding.checkableThumbTrobber.isVisible = false
                            }
                        )
                    } else {
                        // An invalid Empty item shows the empty-gallery drawable and any other
                        // invalid item shows the error drawable; nothing loads, so the throbber is
                        // hidden at once.
                        val placeholderResId = if (it.data is Empty) {
                            R.drawable.bg_empty_gallery_thumb
                        } else {
                            R.drawable.bg_image_placeholder_error
                        }

                        checkableGalleryItemBinding.thumbImageView.setImageResource(placeholderResId)
                        binding.checkableThumbTrobber.isVisible = false
                    }

                    setResource(it)
                    animateScale()
                }

                containerView.tag = data
            }
        }
    }
}

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableSimpleGalleryResource>() {

    // Items match by displayName alone, so two items with the same name are treated as one item
    // whose contents changed.
    override fun areItemsTheSame(
            oldItem: CheckableSimpleGalleryResource,
            newItem: CheckableSimpleGalleryResource
    ) = oldItem.data.displayName == newItem.data.displayName

    override fun areContentsTheSame(
            oldItem: CheckableSimpleGalleryResource,
            newItem: CheckableSimpleGalleryResource
    ) = oldItem == newItem
}

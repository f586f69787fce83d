/*
 * Renders a list of StickerStatus entries as square GIF cells plus a progress cell, and uses
 * ListAdapter diffing so that a new list updates only the rows that changed. Each sticker cell
 * shows a placeholder and asks ImageLoader for the GIF. Once the GIF has loaded, the cell stores
 * the drawable and the sticker as view tags. One shared click listener builds
 * StickerEffectCreationParams from the clicked view and forwards them to the callback. itemSize
 * must be set before cells are created, because it fixes their width and height.
 */
package com.fenriro.sdk.veui.ui.sticker

import androidx.recyclerview.widget.DiffUtil
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams

internal class EditorStickersAdapter(
    private val imageLoader: ImageLoader,
    private val onStickerClickCallback: (StickerEffectCreationParams) -> Unit,
) : ListAdapter<StickerStatus, AbstractViewHolder<*>>(DIFF_CALLBACK) {

    companion object {
        const val VIEW_TYPE_GIF = 1
        const val VIEW_TYPE_PROGRESS = 3
    }

    /**
     * Width and height in pixels for sticker cells; it is read only when a cell is created, so
     * changing it later leaves existing cells at their old size.
     */
    var itemSize: Int = 0

    /**
     * The when has no else branch, so these two cases cover every StickerStatus.
     */
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is StickerStatus.Success -> VIEW_TYPE_GIF
        is StickerStatus.InProgress -> VIEW_TYPE_PROGRESS
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        // Progress cells have nothing to bind, so only sticker holders are bound and
        // ProgressViewHolder.onBind is not called from here.
        when (holder) {
            is StickerViewHolder -> holder.onBind(getItem(position) as StickerStatus.Success)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): AbstractViewHolder<*> = when (viewType) {
        VIEW_TYPE_GIF -> {
            val view = parent.context.layoutInflater.inflate(
                R.layout.item_editor_sticker, parent, false
            ).apply {
                layoutParams = ViewGroup.LayoutParams(itemSize, itemSize)
            } as ImageView

            StickerViewHolder(view)
        }
        VIEW_TYPE_PROGRESS -> {
            val view = parent.context.layoutInflater.inflate(
                R.layout.item_editor_gif_progress, parent, false
            )
            ProgressViewHolder(view)
        }
        else -> throw IllegalArgumentException("Unknown view type of sticker view holder")
    }

    inner class StickerViewHolder(view: View) :
        AbstractViewHolder<StickerStatus.Success>(view) {

        override fun onBind(data: StickerStatus.Success) {
            val imageView = itemView as ImageView

            // Clear tags and show a placeholder until the GIF is loaded
            imageView.setTag(R.id.tag_editor_sticker_resource, null)
            imageView.setTag(R.id.tag_editor_sticker_data, null)
            imageView.setImageResource(R.drawable.ic_gif_placeholder)

            val uri = Uri.parse(data.sticker.previewUrl)
            // Holders are recycled, so without the reset above, a reused view could keep the
            // previous sticker's tags; the tags are set again only when loadGif calls back.
            imageLoader.loadGif(imageView, uri) { drawable ->
                imageView.setTag(R.id.tag_editor_sticker_resource, drawable)
                imageView.setTag(R.id.tag_editor_sticker_data, data.sticker)
            }

            imageView.setOnClickListener(onClickListener)
        }
    }

    class ProgressViewHolder(view: View) : AbstractViewHolder<Void>(view) {
        override fun onBind(data: Void) {}
    }

    private val onClickListener = View.OnClickListener {
        // When create returns null, the click is dropped.
        StickerEffectCreationParams.create(it)?.let(onStickerClickCallback)
    }
}

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<StickerStatus>() {
    // StickerStatus.InProgress is used as a single object, so the progress row matches itself
    // across lists by identity.
    override fun areItemsTheSame(oldItem: StickerStatus, newItem: StickerStatus) = oldItem === newItem
    override fun areContentsTheSame(oldItem: StickerStatus, newItem: StickerStatus) = oldItem == newItem
}

/*
 * Shows drafts in a RecyclerView and forwards thumbnail and options-button taps to the callbacks
 * passed in. The creation timestamp serves as both the stable item id and the diff identity, so
 * the two stay in agreement. Each view holder writes its views from a Draft in onBind and then
 * stores that Draft in itemView.tag. The click listeners are attached once per holder and read the
 * tag when tapped, so they act on whichever draft was bound most recently.
 */
package com.fenriro.sdk.veui.ui.drafts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ItemDraftBinding
import com.fenriro.sdk.veui.domain.DraftNameGenerator

internal class DraftAdapter(
        private val imageLoader: ImageLoader,
        private val durationFormatter: DurationFormatter,
        private val draftNameProvider: DraftNameGenerator,
        private val onItemClicked: (item: Draft) -> Unit,
        private val onOptionsClicked: (item: Draft, view: View) -> Unit
) : ListAdapter<Draft, AbstractViewHolder<Draft>>(DIFF_CALLBACK) {

    init {
        // Stable ids let RecyclerView keep a view tied to the same draft across list updates,
        // which only works if getItemId returns a distinct and consistent value for each draft.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // The id is the creation timestamp, the same key that areItemsTheSame compares, so two
        // drafts created in the same millisecond would share an id.
        return getItem(position)?.creationTimestampMs ?: RecyclerView.NO_ID
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<Draft>, position: Int) =
            holder.onBind(getItem(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<Draft> {
        val viewBinding = ItemDraftBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DraftViewHolder(viewBinding)
    }

    inner class DraftViewHolder(private val viewBinding: ItemDraftBinding) :
        AbstractViewHolder<Draft>(viewBinding.root) {

        init {
            // The draft is looked up from the tag at click time rather than captured here, because
            // this holder is reused for other positions; a click before the first bind finds no
            // Draft and does nothing.
            viewBinding.draftItemThumbnailImage.setOneFirePerIntervalClickListener {
                itemView.tag
                    ?.let { (it as? Draft) }
                    ?.let(onItemClicked)
            }
            viewBinding.draftOptionsButton.setOneFirePerIntervalClickListener { v ->
                itemView.tag
                    ?.let { (it as? Draft) }
                    ?.let { draft ->
                        onOptionsClicked(draft, v)
                    }
            }
        }

        override fun onBind(data: Draft) {
            with(viewBinding) {
                imageLoader.loadThumbnail(draftItemThumbnailImage, data.preview.uri, null,
                    R.drawable.bg_image_placeholder_error
                )
                // The stored rotation angle is applied to the image view itself, so the preview
                // appears turned by that many degrees.
                draftItemThumbnailImage.rotation = data.preview.rotation.angle.toFloat()
                draftNameText.text = draftNameProvider.provide(data.sameDayIndex, data.creationTimestampMs)
                // A duration of 0 ms or less shows an empty label, while for example 5000 ms goes
                // through the formatter.
                draftDurationText.text = if (data.durationMs > 0L) {
                    durationFormatter.format(data.durationMs)
                } else {
                    ""
                }
            }

            // The tag is replaced on every bind, which keeps the click listeners pointed at the
            // draft now on screen.
            itemView.tag = data
        }
    }
}

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Draft>() {
    override fun areItemsTheSame(oldItem: Draft, newItem: Draft): Boolean {
        return oldItem.creationTimestampMs == newItem.creationTimestampMs
    }

    // Drafts with the same timestamp are redrawn only when equals reports a difference.
    override fun areContentsTheSame(oldItem: Draft, newItem: Draft): Boolean {
        return oldItem == newItem
    }
}

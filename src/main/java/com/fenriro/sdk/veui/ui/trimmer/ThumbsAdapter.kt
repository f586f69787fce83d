/*
 * Shows video ranges as checkable thumbnails, each with its playback duration, its rotation and a
 * border when checked. ListAdapter diffs new lists with DIFF_CALLBACK. A change to the checked
 * flag alone arrives as a payload and is bound directly from it, while every other change goes
 * through a normal bind. Clicks report the holder's current adapter position.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.databinding.ItemCheckableThumbBinding

internal class ThumbsAdapter(
    private val imageLoader: ImageLoader,
    private val durationFormatter: DurationFormatter,
    private val onThumbClicked: (position: Int) -> Unit
) :
    ListAdapter<CheckableData<VideoRecordRange>, ThumbsAdapter.VideoThumbItemViewHolder>(DIFF_CALLBACK) {

    init {
        // Stable ids let RecyclerView keep each holder tied to its media item across list updates
        // and drag moves.
        super.setHasStableIds(true)
    }

    /**
     * The id comes from the uuid's hash, so it stays the same when only the checked flag changes.
     */
    override fun getItemId(position: Int): Long = currentList[position].data.mediaId.uuid.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoThumbItemViewHolder {
        val binding = ItemCheckableThumbBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VideoThumbItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: VideoThumbItemViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the latest checked state is needed for a partial bind
        val data = payloads.filterIsInstance<CheckableData<VideoRecordRange>>().lastOrNull()

        // A payload exists only when getChangePayload saw the checked flag change, and then it is
        // the new item itself, so binding it gives the newest state.
        if (data != null) {
            holder.onBind(data)
        } else {
            // With no matching payload, the base implementation falls through to the two-argument
            // bind using currentList.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: VideoThumbItemViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    inner class VideoThumbItemViewHolder(private val viewBinding: ItemCheckableThumbBinding) :
        AbstractViewHolder<CheckableData<VideoRecordRange>>(viewBinding.root) {

        override fun onBind(data: CheckableData<VideoRecordRange>) {
            viewBinding.thumbImageView.drawBorder = data.checked

            val range = data.data

            viewBinding.thumbDurationView.text = durationFormatter.format(range.providePlaybackDurationMs())

            imageLoader.loadImage(
                viewBinding.thumbImageView,
                range.sourceUri
            )

            // Rotates the image view by the range's rotation angle, so the thumbnail matches the
            // video's orientation.
            viewBinding.thumbImageView.rotation = range.rotation.angle.toFloat()

            // The listener is set again on every bind and reads absoluteAdapterPosition at click
            // time, so it reports the position after any reordering.
            viewBinding.thumbImageView.setOneFirePerIntervalClickListener {
                onThumbClicked(absoluteAdapterPosition)
            }
        }
    }

}

/**
 * Items match by mediaId. If the checked flag differs, the new item is sent as a payload; if other
 * fields differ but checked is the same, the payload is null and a full bind runs.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableData<VideoRecordRange>>() {
    override fun areItemsTheSame(
        oldItem: CheckableData<VideoRecordRange>,
        newItem: CheckableData<VideoRecordRange>
    ): Boolean = oldItem.data.mediaId == newItem.data.mediaId

    override fun areContentsTheSame(
        oldItem: CheckableData<VideoRecordRange>,
        newItem: CheckableData<VideoRecordRange>
    ): Boolean =
        oldItem == newItem

    override fun getChangePayload(
        oldItem: CheckableData<VideoRecordRange>,
        newItem: CheckableData<VideoRecordRange>
    ): CheckableData<VideoRecordRange>? =
        if (oldItem.checked == newItem.checked) null else newItem
}

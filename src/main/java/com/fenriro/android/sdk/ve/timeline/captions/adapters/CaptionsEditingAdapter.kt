/*
 * Lists caption segments for editing, with each row an editable text field plus a play button, and
 * marks the selected row through a checked flag. Row taps report the segment through selectItem,
 * and the play button calls playCaption; the owner then submits a new list with changed checked or
 * loading flags. DiffUtil matches rows by start and end time and sends a two-flag payload saying
 * whether selection or loading changed, so a payload bind can update only focus, colors or the
 * play icon. Text typed by the user is kept in captionTexts, so a rebound row shows it instead of
 * the segment's original text.
 */
package com.fenriro.android.sdk.ve.timeline.captions.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.android.sdk.ve.timeline.databinding.CaptionsEditingListItemBinding
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ext.afterTextChangedByUser
import com.fenriro.sdk.core.ext.hideKeyboard
import com.fenriro.sdk.core.ext.setTextWithoutTriggeringTextWatcher
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.android.sdk.ve.timeline.model.CaptionsSegmentItem
import com.fenriro.android.sdk.ve.timeline.R

internal class CaptionsEditingAdapter(
    val selectItem: (CaptionsSegmentItem) -> Unit,
    val playCaption: () -> Unit
) :
    ListAdapter<CheckableData<CaptionsSegmentItem>, CaptionsEditingAdapter.ItemViewHolder>(
        CaptionsDiffCallback()
    ) {

    companion object

    // CaptionsData and the text entered by the user (user entered text can be different from the original).
    // Helps to keep the value entered by the user when recreating the item in the view
    val captionTexts = mutableMapOf<CaptionsData, String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = CaptionsEditingListItemBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)

        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onBindViewHolder(
        holder: ItemViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // A single payload, or none, takes the default path and so gets a full bind. With two or
        // more queued payloads, each flag is checked across all of them; for example,
        // [[true,false],[false,true]] updates both the selection and the play icon.
        if (payloads.size < 2) super.onBindViewHolder(holder, position, payloads)
        else {
            if (payloads.any { (it as? List<*>)?.getOrNull(0) == true }) holder.updateSelection(getItem(position).checked)
            if (payloads.any { (it as? List<*>)?.getOrNull(1) == true }) holder.updatePlayIcon(getItem(position).data.loading)
        }
    }

    inner class ItemViewHolder(val binding: CaptionsEditingListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: CheckableData<CaptionsSegmentItem>) {
            binding.apply {
                // Prefers the user's edited text for this segment over the original, so scrolling
                // a row away and back keeps the edits.
                captionsSegment.setTextWithoutTriggeringTextWatcher(
                    if (captionTexts.containsKey(item.data.item)) captionTexts[item.data.item]
                    else item.data.item.text
                )
                // Every user edit is stored under this row's CaptionsData object, not under its
                // adapter position.
                captionsSegment.afterTextChangedByUser {
                    captionTexts[item.data.item] = it
                }

                updateSelection(item.checked)
                updatePlayIcon(item.data.loading)

                root.setOnClickListener {
                    selectItem.invoke(item.data)
                }
                this.captionsSegment.setOnClickListener {
                    selectItem.invoke(item.data)
                }

                this.playButton.setOnClickListener {
                    playCaption.invoke()
                }
            }
        }

        fun updateSelection(isChecked: Boolean) {
            binding.apply {
                // An unchecked row drops focus and hides the keyboard. The checked row takes focus
                // and puts the cursor at the end of its text.
                if (!isChecked) {
                    captionsSegment.clearFocus()
                    binding.root.context.hideKeyboard(captionsSegment)
                } else {
                    captionsSegment.requestFocus()
                    captionsSegment.setSelection(captionsSegment.text.length)
                }
                captionsSegment.isFocusableInTouchMode = isChecked
                playButton.isGone = !isChecked
                root.setBackgroundColor(
                    ContextCompat.getColor(
                        binding.root.context, if (isChecked) R.color.tuna
                        else R.color.transparent
                    )
                )
                captionsSegment.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context,
                        if (isChecked) R.color.neutralLight else R.color.neutralLightOpacity50
                    )
                )
            }
        }

        /**
         * Receives the item's loading flag: true shows the stop icon, and false shows the play
         * icon.
         */
        fun updatePlayIcon(isPlaying: Boolean) {
            binding.playButton.setImageResource(
                if (isPlaying) R.drawable.ic_captions_stop_small
                else R.drawable.ic_captions_play_small
            )
        }
    }

    class CaptionsDiffCallback : DiffUtil.ItemCallback<CheckableData<CaptionsSegmentItem>>() {
        /**
         * Identity is the time span only. Two segments with equal start and end times count as the
         * same row, and text changes alone never make a row new.
         */
        override fun areItemsTheSame(
            oldItem: CheckableData<CaptionsSegmentItem>,
            newItem: CheckableData<CaptionsSegmentItem>
        ): Boolean =
            oldItem.data.item.startTime == newItem.data.item.startTime &&
                    oldItem.data.item.endTime == newItem.data.item.endTime


        override fun areContentsTheSame(
            oldItem: CheckableData<CaptionsSegmentItem>,
            newItem: CheckableData<CaptionsSegmentItem>
        ): Boolean =
            oldItem == newItem


        /**
         * Returns [selectionChanged, loadingChanged] with at most one true, and a checked change
         * wins. If checked and loading both change, the payload is [true,false]; if neither
         * changed but the contents differ, it is [false,false].
         */
        override fun getChangePayload(
            oldItem: CheckableData<CaptionsSegmentItem>,
            newItem: CheckableData<CaptionsSegmentItem>
        ): Any? =
            if (oldItem.checked != newItem.checked) {
                listOf(true, false)
            } else if (oldItem.data.loading != newItem.data.loading) {
                listOf(false, true)
            } else {
                listOf(false, false)
            }
    }
}

/*
 * Shows caption text segments, each paired with a checked flag, drawing checked ones in a light
 * color and unchecked ones in a half-opacity color. Submitted lists are diffed by the callback
 * below; when only the checked flag changed, it yields a true payload and the payload bind just
 * recolors the text instead of rebinding the row. The full bind resets the row's margins and, for
 * the last row only, adds a bottom margin built from the list height, the measured text height and
 * the vertical padding.
 */
package com.fenriro.android.sdk.ve.timeline.captions.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.android.sdk.ve.timeline.databinding.CaptionsPreviewListItemBinding
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.android.sdk.ve.timeline.R.color as ColorIds
import com.fenriro.android.sdk.ve.timeline.R.dimen as DimenIds

internal class CaptionsPreviewAdapter(
    private val heightOfList: Int
) : ListAdapter<CheckableData<CaptionsData>, CaptionsPreviewAdapter.ItemViewHolder>(CaptionsPreviewDiffCallback()) {
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Margins are cleared first because a recycled holder may still carry the large bottom
        // margin it got as the last row.
        setViewMargins(holder.itemView, 0, 0)

        // The last item gets a bottom margin so that it can be scrolled up to the top of the list
        if (position == itemCount - 1) {
            // This sets the segment text on the holder's view as a side effect; bind below sets
            // the same text again.
            val textHeight = measureTextHeight(holder.binding.captionsSegment, getItem(position).data.text)
            val verticalPadding = holder.binding.root.context.resources
                .getDimension(DimenIds.captions_preview_padding_vertical)
                .toInt()
            // Example: list height 600, text height 40 and padding 10 give a bottom margin of 600
            // - 40 - 20 = 540.
            setViewMargins(holder.itemView, 0, heightOfList - textHeight - verticalPadding * 2)
        }

        holder.bind(getItem(position))
    }

    override fun onBindViewHolder(
        holder: ItemViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            // With no payload, the base class falls through to the two-argument bind above, so
            // margins and text are fully redone.
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the first payload is checked, and only the value true from getChangePayload
            // triggers a recolor; any other value leaves the row as it is.
            if (payloads[0] == true) {
                holder.updateTextColor(getItem(position).checked)
            }
        }
    }

    /**
     * Passing 0 for both measure specs means unspecified size with no limit, so the height is that
     * of the text laid out without wrapping to the list width.
     */
    private fun measureTextHeight(textView: TextView, text: String): Int {
        // Set text to TextView
        textView.text = text

        // Measure the text
        textView.measure(0, 0)

        // Return the measured height
        return textView.measuredHeight
    }

    /**
     * Left and right margins are always set to zero; if the view's params carry no margins,
     * nothing happens.
     */
    private fun setViewMargins(view: View, topMargin: Int, bottomMargin: Int) {
        val layoutParams = view.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.setMargins(0, topMargin, 0, bottomMargin)
            view.requestLayout()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = CaptionsPreviewListItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ItemViewHolder(binding)
    }

    class CaptionsPreviewDiffCallback : DiffUtil.ItemCallback<CheckableData<CaptionsData>>() {
        /**
         * Rows are matched by their caption data alone, so the same caption with a flipped checked
         * flag counts as the same row with changed contents.
         */
        override fun areItemsTheSame(
            oldItem: CheckableData<CaptionsData>,
            newItem: CheckableData<CaptionsData>
        ) = oldItem.data == newItem.data

        override fun areContentsTheSame(
            oldItem: CheckableData<CaptionsData>,
            newItem: CheckableData<CaptionsData>
        ) = oldItem == newItem

        override fun getChangePayload(
            oldItem: CheckableData<CaptionsData>,
            newItem: CheckableData<CaptionsData>
        ) = if (oldItem.checked != newItem.checked) true else null
    }

    internal inner class ItemViewHolder(
        val binding: CaptionsPreviewListItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun updateTextColor(checked: Boolean) {
            binding.captionsSegment.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (checked) ColorIds.neutralLight else ColorIds.neutralLightOpacity50
                )
            )
        }

        fun bind(item: CheckableData<CaptionsData>) {
            with(binding) {
                captionsSegment.text = item.data.text
                updateTextColor(item.checked)
            }
        }
    }
}

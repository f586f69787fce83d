/*
 * Shows a list of InterestData as tinted text rows and reports taps through onInterestClick.
 * ListAdapter compares submitted lists with DIFF_CALLBACK. Each row is bound by
 * InterestDataViewHolder, which sets the text, tints the first compound drawable and installs the
 * click listener.
 */
package com.fenriro.sdk.veui.ui

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.InterestData

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<InterestData>() {
    override fun areItemsTheSame(oldItem: InterestData, newItem: InterestData): Boolean {
        // Identity is plain equality, so an item whose fields change counts as one item removed
        // and one inserted rather than an update.
        return oldItem == newItem
    }

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: InterestData, newItem: InterestData): Boolean {
        return oldItem == newItem
    }
}

/**
 * Adapter for [InterestData] objects
 */
internal class SuggestedInterestsAdapter :
    ListAdapter<InterestData, AbstractViewHolder<InterestData>>(DIFF_CALLBACK) {
    /**
     * Defaults to a no-op, so taps before a handler is set are ignored.
     */
    var onInterestClick: (InterestData) -> Unit = { _ -> }

    override fun onBindViewHolder(holder: AbstractViewHolder<InterestData>, position: Int) {
        val item = currentList[position]
        holder.onBind(item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): AbstractViewHolder<InterestData> {
        val inflater = parent.context.layoutInflater
        val view = inflater.inflate(R.layout.item_interest, parent, false)
        return InterestDataViewHolder(view)
    }

    @SuppressLint("ClickableViewAccessibility")
    inner class InterestDataViewHolder(view: View) :
        AbstractViewHolder<InterestData>(view) {
        override fun onBind(data: InterestData) {
            with(itemView as AppCompatTextView) {
                text = data.interest
                // Index 0 is the left drawable; SRC_ATOP recolors its visible pixels with the
                // interest item color.
                compoundDrawables[0].colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.interaction_on_video_interest_item_color
                    ),
                    PorterDuff.Mode.SRC_ATOP
                )
                setOnClickListener {
                    // The position is read at click time, not bind time, so the reported item
                    // matches the row's current place even after the list shifts.
                    onInterestClick(currentList[adapterPosition])
                }
            }
        }
    }
}

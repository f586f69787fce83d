/*
 * Shows color resource ids as checkable swatches and tracks one selected position in checkedIndex,
 * which starts at -1 for none. A click only reports the tapped id to onColorSelected; the
 * selection moves only through resetSelection, select or setCheckedIndex. Each of these notifies
 * the old and new rows, so onBind recomputes which swatch is activated.
 */
package com.fenriro.android.sdk.ve.timeline.captions.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.android.sdk.ve.timeline.captions.CaptionsCheckableColorView
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.android.sdk.ve.timeline.R.layout as LayoutIds

internal class CaptionsTextColorAdapter(
    private val itemMargin: Int,
    private val onColorSelected: (Int) -> Unit
) : ListAdapter<Int, CaptionsTextColorAdapter.ColorViewHolder>(DIFF_CALLBACK) {

    private var checkedIndex: Int = -1

    /**
     * Gives the resource id at the checked position, or null while nothing is selected.
     */
    val checkedColor: Int?
        get() = if (checkedIndex > -1) getItem(checkedIndex) else null

    val checkedColorIndex: Int
        get() = checkedIndex

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder =
        ColorViewHolder(
            LayoutInflater.from(parent.context).inflate(
                LayoutIds.item_text_captions_color,
                parent,
                false
            )
        ).apply {
            itemView.updateMargin(left = itemMargin, right = itemMargin)
        }

    fun resetSelection() {
        if (currentList.isNotEmpty()) {
            setCheckedIndex(0)
        }
    }

    /**
     * A color not in the list falls back to the first position: for the list a, b, c, select(d)
     * checks index 0.
     */
    fun select(color: Int) {
        setCheckedIndex(
            currentList.indexOf(color)
                .let {
                    if (it == -1) {
                        0
                    } else {
                        it
                    }
                }
        )
    }

    /**
     * The previous row is refreshed so its swatch loses the activated state; the new value is not
     * checked against the list size.
     */
    fun setCheckedIndex(value: Int) {
        val prev = checkedIndex
        if (prev > -1) {
            notifyItemChanged(prev)
        }
        checkedIndex = value
        notifyItemChanged(value)
    }

    internal inner class ColorViewHolder(rootView: View) : AbstractViewHolder<Int>(rootView) {

        init {
            // The id comes from the view tag set in onBind, so a recycled holder reports whatever
            // color it currently shows.
            itemView.setOneFirePerIntervalClickListener {
                onColorSelected(it.tag as Int)
            }
        }

        override fun onBind(data: Int) {
            itemView.tag = data
            with(itemView as CaptionsCheckableColorView) {
                // The stored item is a color resource id, resolved here to an actual color value.
                color = ContextCompat.getColor(itemView.context, data)
                // Uses the first match, so duplicate ids in the list would all compare by the
                // first one's position.
                isActivated = currentList.indexOf(data) == checkedIndex
            }
        }
    }
}

/*
 * Lists typefaces, each row showing its name drawn in that typeface, and tracks one selected
 * position in checkedIndex, which starts at -1 for none. A click only passes the typeface to
 * onTypefaceSelected; the selection changes through resetSelection, either select overload or
 * setCheckedIndex. The selection methods refresh the old and new rows so onBind recomputes the
 * activated state.
 */
package com.fenriro.android.sdk.ve.timeline.captions.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.android.sdk.ve.timeline.R.layout as LayoutIds

class CaptionsTextTypefaceAdapter(
    private val onTypefaceSelected: (TextOnVideoTypeface) -> Unit
) : ListAdapter<TextOnVideoTypeface, CaptionsTextTypefaceAdapter.TypefaceViewHolder>(
    CaptionsTextTypefaceDiffCallback()
) {

    private var checkedIndex = -1

    val checkedTypefaceIndex: Int
        get() = checkedIndex

    override fun onBindViewHolder(holder: TypefaceViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypefaceViewHolder =
        TypefaceViewHolder(
            LayoutInflater.from(parent.context).inflate(
                LayoutIds.item_captions_typeface,
                parent,
                false
            )
        )

    fun resetSelection() {
        if (currentList.isNotEmpty()) {
            setCheckedIndex(0)
        }
    }

    /**
     * An index at or past the list size is ignored, leaving the current selection as it is.
     */
    fun select(index: Int) {
        if (index < currentList.size) {
            setCheckedIndex(index)
        }
    }

    /**
     * A typeface not in the list falls back to the first position, index 0.
     */
    fun select(typeface: TextOnVideoTypeface) {
        currentList.indexOf(typeface)
            .let {
                if (it == -1) {
                    0
                } else {
                    it
                }
            }.also {
                setCheckedIndex(it)
            }
    }

    /**
     * The old row is refreshed to drop its activated state before the new one is marked.
     */
    fun setCheckedIndex(value: Int) {
        val prev = checkedIndex
        if (prev > -1) {
            notifyItemChanged(prev)
        }
        checkedIndex = value
        notifyItemChanged(value)
    }

    inner class TypefaceViewHolder(rootView: View) :
        AbstractViewHolder<TextOnVideoTypeface>(rootView) {

        init {
            // The typeface is read from the view tag, which onBind updates each time the holder is
            // reused.
            itemView.setOneFirePerIntervalClickListener {
                onTypefaceSelected(it.tag as TextOnVideoTypeface)
            }
        }

        /**
         * The row view is cast to a text view, so the item layout must have a text view at its
         * root.
         */
        override fun onBind(data: TextOnVideoTypeface) {
            itemView.tag = data
            with(itemView as AppCompatTextView) {
                typeface = data.typeface
                text = data.name
                isActivated = currentList.indexOf(data) == checkedIndex
            }
        }
    }

    /**
     * Identity and contents both use equality, so a changed typeface shows up as one item removed
     * and another inserted.
     */
    private class CaptionsTextTypefaceDiffCallback : DiffUtil.ItemCallback<TextOnVideoTypeface>() {
        override fun areItemsTheSame(oldItem: TextOnVideoTypeface, newItem: TextOnVideoTypeface) =
            oldItem == newItem

        override fun areContentsTheSame(
            oldItem: TextOnVideoTypeface,
            newItem: TextOnVideoTypeface
        ) =
            oldItem == newItem
    }
}

/*
 * Shows a list of color resource ids and keeps one checked position that select or resetSelection
 * moves. Changing that position re-binds the old and new rows, so onBind can mark the matching row
 * activated. Each row keeps its color resource in its tag, and a click hands that id to
 * onColorSelected. A click does not move the check itself; the caller has to call select.
 */
package com.fenriro.sdk.veui.ui.text

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.widget.CheckableColorView

internal class EditorTextColorAdapter(
    private val itemMargin: Int,
    private val onColorSelected: (color: Int) -> Unit
) : ListAdapter<Int, EditorTextColorAdapter.ColorViewHolder>(DIFF_CALLBACK) {

    /**
     * A value of -1 means nothing is checked; the setter notifies the previous row, if there was
     * one, and the new row so both re-bind.
     */
    private var checkedIndex: Int = -1
        private set(value) {
            if (field > -1) notifyItemChanged(field)
            field = value
            notifyItemChanged(value)
        }
    val checkedColor: Int?
        get() = currentList.getOrNull(checkedIndex)
    val checkedColorIndex: Int
        get() = checkedIndex

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder =
        LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_text_editor_color, parent, false)
            .apply { updateMargin(left = itemMargin, right = itemMargin) }
            .let { ColorViewHolder(it) }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    fun resetSelection() {
        if (currentList.isNotEmpty()) checkedIndex = 0
    }

    fun select(@ColorRes color: Int) {
        // A color that is not in the list falls back to index 0; for example, with [a, b],
        // select(c) checks a.
        checkedIndex = currentList.indexOfFirst { it == color }.takeIf { it > -1 } ?: 0
    }

    inner class ColorViewHolder(rootView: View) : AbstractViewHolder<Int>(rootView) {

        override fun onBind(data: Int) {
            with(itemView) {
                tag = data
                (this as CheckableColorView).color = ContextCompat.getColor(context, data)
                // indexOf returns the first occurrence, so with duplicate colors only the first
                // copy can show as checked.
                isActivated = currentList.indexOf(data) == checkedIndex
            }
        }

        init {
            itemView.setOneFirePerIntervalClickListener {
                onColorSelected.invoke(it.tag as Int)
            }
        }

    }
}

/**
 * Items are plain Int resource ids, so both identity and content come down to value equality.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Int>() {

    override fun areItemsTheSame(oldItem: Int, newItem: Int): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: Int, newItem: Int): Boolean = oldItem == newItem
}

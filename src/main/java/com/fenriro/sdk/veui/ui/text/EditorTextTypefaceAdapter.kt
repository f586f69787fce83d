/*
 * Lists TextOnVideoTypeface entries, each row drawn in its own typeface with its name as the text,
 * and keeps one checked index that select moves. Setting the index re-binds the old and new rows,
 * so onBind marks the checked row activated. A click only hands the tagged typeface to
 * onTypefaceSelected; the caller has to call select to move the check.
 */
package com.fenriro.sdk.veui.ui.text

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface

internal class EditorTextTypefaceAdapter(
    private val onTypefaceSelected: (typeface: TextOnVideoTypeface) -> Unit
) : ListAdapter<TextOnVideoTypeface, EditorTextTypefaceAdapter.TypefaceViewHolder>(DIFF_CALLBACK) {

    /**
     * Starts at -1, meaning none is checked; each change re-binds the old row, if any, and the new
     * one.
     */
    private var checkedIndex: Int = -1
        private set(value) {
            if (field > -1) notifyItemChanged(field)
            field = value
            notifyItemChanged(value)
        }
    val checkedTypefaceIndex: Int
        get() = checkedIndex
    /**
     * Returns an empty string while checkedIndex is -1 or lies past the end of the list.
     */
    val currentFontName: String
        get() = currentList.getOrNull(checkedIndex)?.name ?: ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypefaceViewHolder =
        LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_text_editor_typeface, parent, false)
            .let { TypefaceViewHolder(it) }

    override fun onBindViewHolder(holder: TypefaceViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    fun select(typeface: TextOnVideoTypeface) {
        // A typeface that is not in the list falls back to the first entry at index 0.
        checkedIndex = currentList.indexOfFirst { it == typeface }.takeIf { it > -1 } ?: 0
    }

    inner class TypefaceViewHolder(rootView: View) :
        AbstractViewHolder<TextOnVideoTypeface>(rootView) {

        override fun onBind(data: TextOnVideoTypeface) {
            with(itemView as AppCompatTextView) {
                tag = data
                this.typeface = data.typeface
                this.text = data.name
                // Uses the first index of data, so equal duplicates share the first copy's checked
                // state.
                isActivated =
                    this@EditorTextTypefaceAdapter.currentList.indexOf(data) == checkedIndex
            }
        }

        init {
            itemView.setOneFirePerIntervalClickListener {
                onTypefaceSelected.invoke(it.tag as TextOnVideoTypeface)
            }
        }
    }
}

/**
 * The same equality check serves both callbacks, so a changed typeface counts as a new item rather
 * than an update.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<TextOnVideoTypeface>() {

    override fun areItemsTheSame(
        oldItem: TextOnVideoTypeface,
        newItem: TextOnVideoTypeface
    ): Boolean = oldItem == newItem

    override fun areContentsTheSame(
        oldItem: TextOnVideoTypeface,
        newItem: TextOnVideoTypeface
    ): Boolean = oldItem == newItem
}

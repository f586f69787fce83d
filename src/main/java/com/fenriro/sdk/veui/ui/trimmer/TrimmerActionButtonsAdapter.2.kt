package com.fenriro.sdk.veui.ui.trimmer

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.veui.domain.TrimmerAction

/**
 * Items match by the action's name resource only, so two actions sharing one resource id count as
 * the same row.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableData<TrimmerAction>>() {
    override fun areItemsTheSame(oldItem: CheckableData<TrimmerAction>, newItem: CheckableData<TrimmerAction>): Boolean {
        return oldItem.data.nameResId == newItem.data.nameResId
    }

    override fun areContentsTheSame(oldItem: CheckableData<TrimmerAction>, newItem: CheckableData<TrimmerAction>): Boolean {
        return oldItem == newItem
    }
}

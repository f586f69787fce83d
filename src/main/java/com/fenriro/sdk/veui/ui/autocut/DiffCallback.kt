/*
 * Diff rules for the theme list: items match by their wrapped theme, and a change in only the
 * checked flag yields a payload for a partial rebind.
 */
package com.fenriro.sdk.veui.ui.autocut

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.ve.data.autocut.AutoCutTheme

internal class DiffCallback : DiffUtil.ItemCallback<CheckableData<AutoCutTheme>>() {

    override fun areItemsTheSame(
        oldItem: CheckableData<AutoCutTheme>,
        newItem: CheckableData<AutoCutTheme>
    ): Boolean {
        // The checked flag is ignored here, so toggling it updates a row rather than replacing it.
        return oldItem.data == newItem.data
    }

    override fun areContentsTheSame(
        oldItem: CheckableData<AutoCutTheme>,
        newItem: CheckableData<AutoCutTheme>
    ): Boolean {
        return oldItem.data == newItem.data
                && oldItem.checked == newItem.checked
    }

    override fun getChangePayload(
        oldItem: CheckableData<AutoCutTheme>,
        newItem: CheckableData<AutoCutTheme>
    ): Any? {
        // A null result makes RecyclerView do a full rebind of the row.
        return if (oldItem.checked != newItem.checked) CHECKED_PAYLOAD else null
    }

    companion object {
        private const val CHECKED_PAYLOAD = true
    }
}

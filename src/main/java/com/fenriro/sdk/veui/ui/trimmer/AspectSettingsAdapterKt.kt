@file:JvmName("AspectSettingsAdapterKt")

package com.fenriro.sdk.veui.ui.trimmer

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.ve.data.aspect.AspectSettings

/**
 * Both checks use full equality, so an entry whose checked state flips counts as a different item
 * rather than a content change.
 */
internal val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableData<AspectSettings>>() {

    override fun areItemsTheSame(
        oldItem: CheckableData<AspectSettings>,
        newItem: CheckableData<AspectSettings>
    ): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(
        oldItem: CheckableData<AspectSettings>,
        newItem: CheckableData<AspectSettings>
    ): Boolean {
        return oldItem == newItem
    }
}

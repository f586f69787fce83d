/*
 * Shows caption languages as rows with a checkbox, dimming the text of unselected entries, and
 * calls itemSelected with the tapped language. The owner changes which language is selected and
 * submits a new list. DiffUtil matches rows by caption and rebinds any row whose selected flag or
 * other contents changed.
 */
package com.fenriro.android.sdk.ve.timeline.captions.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.android.sdk.ve.timeline.databinding.CaptionsLanguageListItemBinding
import com.fenriro.android.sdk.ve.timeline.model.CaptionsLanguage
import com.fenriro.android.sdk.ve.timeline.R

internal class CaptionsLanguageListAdapter(
    val itemSelected: (CaptionsLanguage) -> Unit
) : ListAdapter<CaptionsLanguage, CaptionsLanguageListAdapter.ItemViewHolder>(LanguageDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = CaptionsLanguageListItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        return ItemViewHolder(binding)
    }

    /**
     * Also serves payload updates, because the default three-argument onBindViewHolder delegates
     * here, so every change rebinds the whole row.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ItemViewHolder(val binding: CaptionsLanguageListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: CaptionsLanguage) {
            binding.apply {
                // caption supplies a string resource id rather than literal text.
                languageTV.setText(item.caption.resId)
                languageTV.setTextColor(
                    ContextCompat.getColor(
                        languageTV.context,
                        if (item.selected) R.color.neutralLight else R.color.neutralLightOpacity50
                    )
                )
                checkBox.isChecked = item.selected

                root.setOnClickListener {
                    itemSelected.invoke(item)
                }
            }
        }
    }

    class LanguageDiffCallback : DiffUtil.ItemCallback<CaptionsLanguage>() {
        override fun areItemsTheSame(
            oldItem: CaptionsLanguage,
            newItem: CaptionsLanguage
        ): Boolean = oldItem.caption == newItem.caption

        override fun areContentsTheSame(
            oldItem: CaptionsLanguage,
            newItem: CaptionsLanguage
        ): Boolean = oldItem == newItem

        /**
         * A selection change yields a non-null payload, which lets the default item animator
         * rebind the same holder in place instead of cross-fading a copy. Any other change yields
         * null.
         */
        override fun getChangePayload(oldItem: CaptionsLanguage, newItem: CaptionsLanguage): Any? =
            if (oldItem.selected != newItem.selected) true else null
    }
}

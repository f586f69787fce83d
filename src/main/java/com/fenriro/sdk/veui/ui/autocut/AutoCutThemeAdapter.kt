/*
 * Lists auto-cut themes with a cover, a title and checked styling. Submitted lists are diffed by
 * DiffCallback, and a change in only the checked flag arrives as a true payload, so the row is
 * restyled without reloading its cover. Tapping an unchecked row passes its theme to onThemeApply.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.ve.data.autocut.AutoCutTheme
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ItemAutocutThemeBinding

internal class AutoCutThemeAdapter(
    private val onThemeApply: (AutoCutTheme) -> Unit,
    private val imageLoader: ImageLoader
) : ListAdapter<CheckableData<AutoCutTheme>, AutoCutThemeAdapter.ViewHolder>(DiffCallback()) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind, because the base implementation falls through
        // to the two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the first payload is inspected, and it matches the true value that DiffCallback
            // sends for a checked-flag change.
            if (payloads[0] == CHECKED_PAYLOAD) {
                holder.bindSelectedState(getItem(position))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding =
            ItemAutocutThemeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    internal inner class ViewHolder(
        private val binding: ItemAutocutThemeBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: CheckableData<AutoCutTheme>) {
            imageLoader.loadImage(
                binding.autocutThemeImage,
                Uri.parse(item.data.trackCoverUrl),
                null,
                R.drawable.auto_cut_theme_cover,
                false,
                binding.root.resources.getDimensionPixelSize(R.dimen.auto_cut_image_corner_radius)
            )
            binding.themeTitle.text = item.data.trackName

            bindSelectedState(item)
        }

        fun bindSelectedState(item: CheckableData<AutoCutTheme>) {
            // The listener is reattached on every partial bind so that it captures the current
            // item; an older listener would test a stale checked flag.
            binding.root.setOneFirePerIntervalClickListener {
                // Tapping the theme that is already checked does nothing.
                if (item.checked.not()) {
                    onThemeApply.invoke(item.data)
                }
            }
            // Checked rows get a bordered image and a neutralLight title, while unchecked rows use
            // neutralLightOpacity70.
            binding.autocutThemeImage.drawBorder = item.checked
            binding.themeTitle.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (item.checked) R.color.neutralLight else R.color.neutralLightOpacity70
                )
            )
        }
    }

    companion object {
        /**
         * This must equal the payload constant in DiffCallback, since the two are compared with
         * ==.
         */
        private const val CHECKED_PAYLOAD = true
    }
}

/*
 * Lists aspect ratio options as checkable items, drawing a border and the activated state on the
 * checked one and reporting taps through onSettingsClicked. In onBind each view holder stores its
 * bound AspectSettings as a view tag. A click listener, set once per holder, reads that tag at
 * click time. Stable ids and the list diff both rest on the item's own hashCode and equality.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.recyclerview.widget.DiffUtil
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ItemAspectSettingsBinding

internal class AspectSettingsAdapter(
    private val onSettingsClicked: (AspectSettings) -> Unit
) : ListAdapter<CheckableData<AspectSettings>, AbstractViewHolder<CheckableData<AspectSettings>>>(
    DIFF_CALLBACK
) {

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // The id follows the item's hashCode, so equal items always get the same id.
        return getItem(position).hashCode().toLong()
    }

    override fun onBindViewHolder(
        holder: AbstractViewHolder<CheckableData<AspectSettings>>,
        position: Int
    ) {
        val item = getItem(position)
        holder.onBind(item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<CheckableData<AspectSettings>> {
        val viewBinding = ItemAspectSettingsBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return AspectViewHolder(viewBinding)
    }

    inner class AspectViewHolder(
        private val viewBinding: ItemAspectSettingsBinding
    ) : AbstractViewHolder<CheckableData<AspectSettings>>(viewBinding.root) {

        init {
            // Reads the tag at click time, so a recycled holder reports the item it currently
            // shows; without an AspectSettings tag the click is ignored.
            viewBinding.aspectSettingsParent.setOneFirePerIntervalClickListener {
                onSettingsClicked(it.getTag() as? AspectSettings ?: return@setOneFirePerIntervalClickListener)
            }
        }

        private fun getIconRes(settingsTag: EditorAspectSettings): Int {
            // A when expression with no else must cover every case, so each new
            // EditorAspectSettings case needs a branch here.
            return when(settingsTag) {
                is EditorAspectSettings.Original -> R.drawable.ic_aspect_original
                is EditorAspectSettings.Free -> R.drawable.ic_aspects_free
                is EditorAspectSettings._16_9 -> R.drawable.ic_aspect_16_9
                is EditorAspectSettings._9_16 -> R.drawable.ic_aspect_9_16
                is EditorAspectSettings._4_3 -> R.drawable.ic_aspect_4_3
                is EditorAspectSettings._4_5 -> R.drawable.ic_aspect_4_5
            }
        }

        override fun onBind(data: CheckableData<AspectSettings>) = with(viewBinding) {
            val aspectSettings = data.data
            aspectSettingsImage.drawBorder = data.checked
            aspectSettingsImage.isActivated = data.checked
            // Icons are chosen only for EditorAspectSettings; no image is set here for other
            // AspectSettings.
            if (aspectSettings is EditorAspectSettings) {
                aspectSettingsImage.setImageResource(getIconRes(aspectSettings))
            }
            // The description line is hidden for every item.
            aspectSettingsDescription.isGone = true
            aspectSettingsParent.setTag(aspectSettings)
        }
    }
}

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableData<AspectSettings>>() {

    override fun areItemsTheSame(
        oldItem: CheckableData<AspectSettings>,
        newItem: CheckableData<AspectSettings>
    ): Boolean {
        // Both checks use full equality, so two items count as the same entry only when equal, and
        // an item whose equality changes is diffed as a removal plus an insertion.
        return oldItem == newItem
    }

    override fun areContentsTheSame(
        oldItem: CheckableData<AspectSettings>,
        newItem: CheckableData<AspectSettings>
    ): Boolean {
        return oldItem == newItem
    }
}

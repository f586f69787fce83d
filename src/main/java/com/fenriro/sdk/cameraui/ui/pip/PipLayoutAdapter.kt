/*
 * Lists picture-in-picture layout choices, each wrapped in CheckableData whose checked flag
 * controls the highlight. onBind draws the image border, selects the description when checked, and
 * stores the unwrapped settings in the parent view's tag. The throttled click listener, attached
 * once per holder, reads that tag and passes the settings to onLayoutClicked. The adapter never
 * changes checked flags itself; to move the highlight, a new list must be submitted.
 */
package com.fenriro.sdk.cameraui.ui.pip

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.cameraui.databinding.ItemPipLayoutBinding
import com.fenriro.sdk.cameraui.domain.PipLayoutSettings
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

internal class PipLayoutAdapter(private val onLayoutClicked: (PipLayoutSettings) -> Unit) :
    ListAdapter<CheckableData<PipLayoutSettings>, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long = getItem(position).hashCode().toLong()

    /**
     * The unchecked cast holds because onCreateViewHolder only ever returns ActionViewHolder,
     * which is an AbstractViewHolder of this item type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AbstractViewHolder<CheckableData<PipLayoutSettings>>).onBind(
            getItem(position)
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): AbstractViewHolder<CheckableData<PipLayoutSettings>> {
        val binding =
            ItemPipLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ActionViewHolder(binding)
    }

    inner class ActionViewHolder(val binding: ItemPipLayoutBinding) : AbstractViewHolder<CheckableData<PipLayoutSettings>>(binding.root) {

        init {
            binding.pipLayoutSettingParent.setOneFirePerIntervalClickListener {
                val pipLayoutSettings = it.tag
                if (pipLayoutSettings is PipLayoutSettings) {
                    onLayoutClicked(pipLayoutSettings)
                }
            }
        }

        override fun onBind(data: CheckableData<PipLayoutSettings>) {
            val pipLayoutSettings = data.data
            // The checked flag drives both the image border and the description's selected state,
            // so the two highlights stay in step.
            binding.pipLayoutSettingImage.drawBorder = data.checked
            binding.pipLayoutSettingImage.setImageResource(pipLayoutSettings.iconRes)
            binding.pipLayoutSettingDescription.isSelected = data.checked
            binding.pipLayoutSettingDescription.setText(pipLayoutSettings.stringRes)
            // The tag goes on the same view that carries the click listener and holds the
            // unwrapped PipLayoutSettings, not the CheckableData.
            binding.pipLayoutSettingParent.tag = pipLayoutSettings
        }
    }
}

/**
 * Both callbacks compare the whole wrapper with equality, so an item that is not equal to its old
 * version is treated as a different item rather than rebound in place.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableData<PipLayoutSettings>>() {

    override fun areItemsTheSame(
        oldItem: CheckableData<PipLayoutSettings>,
        newItem: CheckableData<PipLayoutSettings>,
    ) = oldItem == newItem

    override fun areContentsTheSame(
        oldItem: CheckableData<PipLayoutSettings>,
        newItem: CheckableData<PipLayoutSettings>,
    ) = oldItem == newItem
}

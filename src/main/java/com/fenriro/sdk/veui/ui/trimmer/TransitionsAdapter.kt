/*
 * Lists transition effect providers as selectable tiles with a thumbnail and an optional title.
 * The checked flag becomes the activated state of the thumb and title. Each bind stores its
 * provider in the parent view's tag. The single click listener set in the holder's init reads that
 * tag and passes the provider to onTransitionSelected.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.veui.databinding.ItemTransitionBinding

internal class TransitionsAdapter(
    private val onTransitionSelected: (TransitionEffectProvider<EffectDrawable>) -> Unit
) :
    ListAdapter<CheckableData<TransitionEffectProvider<EffectDrawable>>, AbstractViewHolder<CheckableData<TransitionEffectProvider<EffectDrawable>>>>(
        DIFF_CALLBACK
    ) {

    init {
        // Stable ids are taken from the provider's clazz, which lets RecyclerView keep holders
        // matched to providers across updates.
        super.setHasStableIds(true)
    }

    /**
     * The id is the hashCode of the provider's clazz, so it stays stable when the checked flag changes.
     */
    override fun getItemId(position: Int): Long = getItem(position).data.clazz.hashCode().toLong()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<CheckableData<TransitionEffectProvider<EffectDrawable>>> {
        val binding = ItemTransitionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TransitionViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: AbstractViewHolder<CheckableData<TransitionEffectProvider<EffectDrawable>>>,
        position: Int
    ) {
        holder.onBind(getItem(position))
    }

    inner class TransitionViewHolder(private val viewBinding: ItemTransitionBinding) :
        AbstractViewHolder<CheckableData<TransitionEffectProvider<EffectDrawable>>>(viewBinding.root) {

        init {
            // Set once per holder, not per bind. The provider is read from the tag at click time,
            // so a click before any bind, or on a tag of another type, is ignored.
            viewBinding.transitionParent.setOneFirePerIntervalClickListener { view ->
                val transitionProvider = view.tag as? TransitionEffectProvider<EffectDrawable> ?: return@setOneFirePerIntervalClickListener
                onTransitionSelected(transitionProvider)
            }
        }

        override fun onBind(data: CheckableData<TransitionEffectProvider<EffectDrawable>>) {

            val metaInfo = data.data
            // The activated state drives the checked look of both the thumb and the title.
            viewBinding.transitionItemThumb.isActivated = data.checked
            viewBinding.transitionItemImage.setImageResource(metaInfo.thumbRes)
            // A titleRes of 0 means no title, so the view is hidden and setText below is skipped.
            viewBinding.transitionItemTitle.visibility = if (metaInfo.titleRes != 0) View.VISIBLE else View.GONE
            viewBinding.transitionItemTitle.isActivated = data.checked

            with(metaInfo.titleRes) {
                if (this != 0) {
                    viewBinding.transitionItemTitle.setText(this)
                }
            }

            with(viewBinding.transitionParent) {
                // This is the value the click listener reads, so it must be refreshed on every
                // bind as holders are recycled.
                tag = metaInfo
            }
        }
    }
}

/**
 * Items match by provider clazz, and contents compare only the checked flag. A changed thumb or
 * title under the same clazz and checked state is therefore not rebound. With no payload, a change
 * always triggers a full bind.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableData<TransitionEffectProvider<EffectDrawable>>>() {
    override fun areItemsTheSame(
        oldItem: CheckableData<TransitionEffectProvider<EffectDrawable>>,
        newItem: CheckableData<TransitionEffectProvider<EffectDrawable>>
    ): Boolean = oldItem.data.clazz == newItem.data.clazz

    override fun areContentsTheSame(
        oldItem: CheckableData<TransitionEffectProvider<EffectDrawable>>,
        newItem: CheckableData<TransitionEffectProvider<EffectDrawable>>
    ): Boolean = oldItem.checked == newItem.checked
}

/*
 * Lists equalizer effects in a RecyclerView and uses DIFF_CALLBACK to compute updates from
 * submitted lists. Each holder binds an item onto its effect view, loads the preview thumbnail
 * with the ImageLoader, draws a border when the item is checked and stores the item in the row's
 * tag. One shared click listener reads the tag back and passes the item to
 * onCheckedEffectCallback. The adapter never changes checked state itself, so the new state must
 * arrive in a new list.
 */
package com.fenriro.android.sdk.ve.timeline.music

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.android.sdk.ve.timeline.databinding.ItemEqualizerEffectBinding
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.android.sdk.ve.timeline.equalizer.EqualizerEffectItem
import com.fenriro.android.sdk.ve.timeline.R.color as ColorIds
import com.fenriro.android.sdk.ve.timeline.R.drawable as DrawableIds

internal class EqualizerEffectsAdapter(
    private val imageLoader: ImageLoader,
    private val onCheckedEffectCallback: (EqualizerEffectItem) -> Unit
) : ListAdapter<EqualizerEffectItem, EqualizerEffectsAdapter.EffectViewHolder>(DIFF_CALLBACK) {

    inner class EffectViewHolder(
        private val binding: ItemEqualizerEffectBinding
    ) : AbstractViewHolder<EqualizerEffectItem>(binding.root) {

        init {
            // The listener is set once per holder, and the clicked item comes from the tag that
            // onBind writes, so a recycled row always refers to its latest item.
            containerView.setOnClickListener(itemClickListener)
        }

        override fun onBind(data: EqualizerEffectItem) {
            with(binding.effectView) {
                effect = data.data
                data.data.effect.previewUri?.let {
                    imageLoader.loadThumbnail(
                        effectImage,
                        it,
                        DrawableIds.bg_effect_placeholder,
                        DrawableIds.bg_effect_error
                    )
                } ?: effectImage.setImageResource(ColorIds.lightGray)
                effectImage.drawBorder = data.data.checked
                animateScale()
            }
            containerView.tag = data
        }
    }

    /**
     * This is initialized when the adapter is constructed, before onCreateViewHolder creates any
     * holder, so the init block never sees it unset.
     */
    private val itemClickListener: View.OnClickListener =
        View.OnClickListener(::onItemClick)

    private fun onItemClick(view: View) {
        // Views without an effect item in their tag are ignored.
        val data = (view.tag as? EqualizerEffectItem) ?: return
        // A checked effect that can not be unchecked ignores clicks
        if (data.data.checked && data.data.uncheckable) return
        else onCheckedEffectCallback(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder =
        EffectViewHolder(
            ItemEqualizerEffectBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }
}

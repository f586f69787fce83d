package com.fenriro.android.sdk.ve.timeline.music

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.android.sdk.ve.timeline.databinding.ItemEqualizerEffectBinding
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.AbstractViewHolder
import equalizer.EqEffectInfo
import resources.ColorIds
import resources.DrawableIds

/**
 * Lists equalizer effects. A click reports the effect unless it is checked and cannot be
 * unchecked.
 */
internal class EqualizerEffectsAdapter(
    private val imageLoader: ImageLoader,
    private val onCheckedEffectCallback: (EqEffectInfo) -> Unit
) : ListAdapter<EqEffectInfo, EqualizerEffectsAdapter.EffectViewHolder>(DIFF_CALLBACK) {

    inner class EffectViewHolder(
        private val binding: ItemEqualizerEffectBinding
    ) : AbstractViewHolder<EqEffectInfo>(binding.root) {

        init {
            // All holders share one listener. It finds the item through the tag set in onBind.
            containerView.setOnClickListener(itemClickListener)
        }

        override fun onBind(data: EqEffectInfo) {
            with(binding.effectView) {
                setEffect(data.checkableEffect)
                data.checkableEffect.effect.previewUri?.let {
                    imageLoader.loadThumbnail(
                        effectImage,
                        it,
                        DrawableIds.bg_effect_placeholder,
                        DrawableIds.bg_effect_error
                    )
                } ?: effectImage.setImageResource(ColorIds.lightGray)
                effectImage.setDrawBorder(data.checkableEffect.checked)
                animateScale()
            }
            // Clicks before the first bind find no tag and are ignored.
            containerView.tag = data
        }
    }

    private val itemClickListener: View.OnClickListener =
        View.OnClickListener(::onItemClick)

    private fun onItemClick(view: View) {
        val data = (view.tag as? EqEffectInfo) ?: return
        // A checked effect that can not be unchecked ignores clicks
        if (data.checkableEffect.checked && data.checkableEffect.uncheckable) return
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

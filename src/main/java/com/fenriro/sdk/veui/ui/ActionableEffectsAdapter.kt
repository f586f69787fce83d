/*
 * RecyclerView list adapter for editor effects that picks a layout and holder from each effect's
 * typeId. Holders show the effect through setEffect, load its preview thumbnail through
 * imageLoader, and attach the action callback. Mask holders also switch between a download button
 * and a downloading animation for effects that are not local. effectCallback is captured when a
 * holder is created, while imageLoader is read on every bind, so the callback must be set before
 * the list is first shown.
 */
package com.fenriro.sdk.veui.ui

import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.EDITOR_EFFECT_TYPE_ID_MASK
import com.fenriro.sdk.veui.domain.EDITOR_EFFECT_TYPE_ID_TIME
import com.fenriro.sdk.veui.domain.EDITOR_EFFECT_TYPE_ID_VISUAL
import com.fenriro.sdk.veui.ui.widget.ActionableEffectView
import com.fenriro.sdk.veui.ui.widget.ActionableViewCallback

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Effect>() {

    // Identity is path plus title, so an item whose other fields change is updated in place rather
    // than replaced. Content equality uses the Effect's own equals.
    override fun areItemsTheSame(oldItem: Effect, newItem: Effect): Boolean =
        oldItem.path == newItem.path && oldItem.title == newItem.title

    override fun areContentsTheSame(oldItem: Effect, newItem: Effect) = oldItem == newItem

}

class ActionableEffectsAdapter :
    ListAdapter<Effect, AbstractViewHolder<Effect>>(DIFF_CALLBACK) {

    inner class EffectViewHolder(
        view: View, private val actionCallback: ActionableViewCallback?
    ) : AbstractViewHolder<Effect>(view) {

        private val effectView: ActionableEffectView = view as ActionableEffectView

        override fun onBind(data: Effect) {
            effectView.setEffect(data)
            // Nothing is loaded when the effect has no previewUri, and nothing is loaded while
            // imageLoader is null.
            data.previewUri?.let {
                imageLoader?.loadThumbnail(
                    effectView.binding.effectImageView,
                    it,
                    R.drawable.bg_effect_placeholder,
                    R.drawable.bg_effect_error,
                )
            }
            effectView.callback = actionCallback
        }
    }

    inner class MaskViewHolder(
        view: View,
        private val actionCallback: ActionableViewCallback?
    ) : AbstractViewHolder<Effect>(view) {

        private val effectView: ActionableEffectView = view as ActionableEffectView

        override fun onBind(data: Effect) {
            effectView.setEffect(data)

            data.previewUri?.let {
                imageLoader?.loadThumbnail(
                    effectView.binding.effectImageView,
                    it,
                    R.drawable.bg_effect_placeholder,
                    R.drawable.bg_effect_error,
                )
            }

            effectView.callback = actionCallback

            // The outcomes are: a remote effect that is not downloading shows the button and hides
            // the animation; a remote effect that is downloading shows the animation and hides the
            // button; a local effect hides both. Both views are set on every bind so that recycled
            // holders never keep a stale state.
            if (!data.isLocal) {
                effectView.binding.downloadingAnimationView.isVisible = data.isDownloading
                if (!data.isDownloading) {
                    effectView.binding.effectDownloadBtn.visibility = View.VISIBLE
                } else {
                    effectView.binding.effectDownloadBtn.visibility = View.GONE
                }
            } else {
                effectView.binding.effectDownloadBtn.visibility = View.GONE
                effectView.binding.downloadingAnimationView.visibility = View.GONE
            }
        }
    }

    var effectCallback: ActionableViewCallback? = null

    var imageLoader: ImageLoader? = null

    /**
     * The typeId doubles as the view type, so onCreateViewHolder must handle every typeId that can
     * appear in the list.
     */
    override fun getItemViewType(position: Int): Int = currentList[position].typeId

    // View types are the effect type ids: 1001 mask, 2001 visual, 2002 time
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): AbstractViewHolder<Effect> =
        when (viewType) {
            // Any typeId outside these three throws IllegalArgumentException when its holder is
            // created.
            EDITOR_EFFECT_TYPE_ID_MASK -> MaskViewHolder(
                parent.context.layoutInflater.inflate(
                    R.layout.item_actionable_mask_effect, parent, false
                ), effectCallback
            )
            EDITOR_EFFECT_TYPE_ID_VISUAL -> EffectViewHolder(
                parent.context.layoutInflater.inflate(
                    R.layout.item_actionable_visual_effect, parent, false
                ), effectCallback
            )
            EDITOR_EFFECT_TYPE_ID_TIME -> EffectViewHolder(
                parent.context.layoutInflater.inflate(
                    R.layout.item_actionable_time_effect, parent, false
                ), effectCallback
            )
            else -> throw IllegalArgumentException("Unknown view type")
        }

    override fun onBindViewHolder(
        holder: AbstractViewHolder<Effect>, position: Int
    ) {
        // Reads from currentList, which holds the list most recently applied by submitList.
        val item = currentList[position]
        holder.onBind(item)
    }

    fun clear() {
        // The extra notifyDataSetChanged makes every bound view refresh, on top of the diff-driven
        // update.
        submitList(emptyList())
        notifyDataSetChanged()
    }
}

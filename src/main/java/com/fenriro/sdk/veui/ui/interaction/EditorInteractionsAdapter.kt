/*
 * RecyclerView adapter that shows a fixed list of interaction types as square image items. Tapping
 * an item passes its type to the supplied click callback.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.getBgResIdForInteractionType

class EditorInteractionsAdapter(
    private val itemSize: Int,
    private val interactionsList: List<InteractionOnVideoType>,
    private val onItemClickListener: (InteractionOnVideoType) -> Unit
) :
    RecyclerView.Adapter<EditorInteractionsAdapter.InteractionViewHolder>() {

    override fun getItemCount(): Int = interactionsList.size

    override fun onBindViewHolder(holder: InteractionViewHolder, position: Int) {
        holder.onBind(interactionsList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InteractionViewHolder {
        val view = parent.context.layoutInflater
            .inflate(R.layout.item_interaction, parent, false)
        // Replaces the inflated layout params so that every item is itemSize by itemSize pixels,
        // whatever the layout file declares.
        view.layoutParams = ViewGroup.LayoutParams(itemSize, itemSize)
        return InteractionViewHolder(view)
    }

    /**
     * Declared inner so the holder can reach the adapter's onItemClickListener.
     */
    inner class InteractionViewHolder(itemView: View) :
        AbstractViewHolder<InteractionOnVideoType>(itemView) {

        override fun onBind(data: InteractionOnVideoType) {
            (itemView as AppCompatImageView).run {
                setImageResource(data.getBgResIdForInteractionType(context))
                // A new listener is set on each bind, so a recycled view reports the type it shows
                // now rather than an earlier one.
                setOnClickListener { onItemClickListener(data) }
            }
        }
    }
}

/*
 * Shows trimmer actions as icon-and-label buttons, with an activated state when checked. All
 * holders share one click handler. That handler passes the action stored in the clicked view's tag
 * to onActionClicked. It then blocks clicks on every button in this adapter for CLICK_DELAY_MS.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.recyclerview.widget.DiffUtil
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.postAfter
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.databinding.ItemTrimmerActionButtonBinding
import com.fenriro.sdk.veui.domain.TrimmerAction

internal class TrimmerActionButtonsAdapter(
    private val onActionClicked: (action: TrimmerAction) -> Unit
) :
    ListAdapter<CheckableData<TrimmerAction>, AbstractViewHolder<CheckableData<TrimmerAction>>>(
        DIFF_CALLBACK
    ) {
    companion object {
        private const val CLICK_DELAY_MS: Long = 300
    }

    /**
     * isClickable is declared below but is only read when a click happens, after construction. One
     * accepted click disables all buttons, not only the one pressed.
     */
    private val onClick: (View) -> Unit = {
        if (isClickable) {
            delayClickEvents(it.handler)
            (it.tag as? TrimmerAction)?.apply {
                onActionClicked(this)
            }
        }
    }

    private var isClickable = true

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<CheckableData<TrimmerAction>> {
        val binding = ItemTrimmerActionButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ActionButtonViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<CheckableData<TrimmerAction>>, position: Int) {
        holder.onBind(currentList[position])
    }

    /**
     * Clears the flag and posts its reset CLICK_DELAY_MS later on the clicked view's handler, so
     * the reset runs on that handler's thread.
     */
    private fun delayClickEvents(handler: Handler) {
        isClickable = false
        handler.postAfter(CLICK_DELAY_MS) {
            isClickable = true
        }
    }

    inner class ActionButtonViewHolder(private val itemViewBinding: ItemTrimmerActionButtonBinding) :
        AbstractViewHolder<CheckableData<TrimmerAction>>(itemViewBinding.root) {

        init {
            // onClick is already shared, so each holder sets it once here instead of on every
            // bind.
            containerView.setOneFirePerIntervalClickListener(onClick = onClick)
        }

        override fun onBind(action: CheckableData<TrimmerAction>) {
            containerView.isActivated = action.checked

            itemViewBinding.trimmerActionButtonIcon.setImageResource(action.data.iconResId)
            itemViewBinding.trimmerActionButtonLabel.setText(containerView.context.getString(action.data.nameResId))

            // The tag carries the action for the shared onClick and is overwritten each time a
            // holder is reused.
            containerView.tag = action.data
        }
    }
}

/**
 * Actions are identified by their name resource, so two actions sharing nameResId count as the
 * same item, while contents compare the whole CheckableData.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableData<TrimmerAction>>() {
    override fun areItemsTheSame(oldItem: CheckableData<TrimmerAction>, newItem: CheckableData<TrimmerAction>): Boolean {
        return oldItem.data.nameResId == newItem.data.nameResId
    }

    override fun areContentsTheSame(oldItem: CheckableData<TrimmerAction>, newItem: CheckableData<TrimmerAction>): Boolean {
        return oldItem == newItem
    }
}

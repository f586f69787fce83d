/*
 * Feeds a RecyclerView of action buttons from a full list of button models and a filtered visible
 * list derived from it. Every setter rebuilds the full list with copy and then calls
 * updateVisibleButtons, which filters the list again and redraws it. Each view holder stores its
 * bound model in the view tag, and one shared click listener reads that tag and passes the model's
 * action to onActionClick. A click briefly turns clickEnabled off, and a version counter stops the
 * delayed re-enable from overriding a later explicit setClickEnabled.
 */
package com.fenriro.android.sdk.ve.timeline

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.android.sdk.ve.timeline.databinding.ViewHolderActionButtonBinding
import com.fenriro.android.sdk.ve.timeline.domain.TimelineEffectEditorAction
import com.fenriro.android.sdk.ve.timeline.`object`.data.ObjectEffectTimelineEditorAction
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.postAfter
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.android.sdk.ve.timeline.model.ActionButtonModel

internal class ActionButtonsAdapter(
    buttons: List<ActionButtonModel>,
    private val onActionClick: (TimelineEffectEditorAction) -> Unit
) : RecyclerView.Adapter<ActionButtonsAdapter.ActionButtonViewHolder>() {

    /**
     * Full list of models, including the category 2 buttons that may be hidden; the constructor
     * argument of the same name reaches this field only through setButtons in init.
     */
    private var buttons: List<ActionButtonModel> = emptyList()
    private var visibleButtons: List<ActionButtonModel> = emptyList()
    private var clickEnabled: Boolean = true
    /**
     * Incremented on every setClickEnabled call, so a delayed re-enable can tell whether the flag
     * was set explicitly in the meantime.
     */
    private var clickEnabledVersion: Int = 0

    private var editActionVisible = false

    /**
     * Must stay below the field initializers, which run in textual order; placed above them, the
     * emptyList assignments would overwrite what setButtons stored.
     */
    init {
        setButtons(buttons)
    }

    override fun getItemCount() = visibleButtons.size

    override fun onBindViewHolder(holder: ActionButtonViewHolder, position: Int) {
        holder.onBind(visibleButtons[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionButtonViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return ActionButtonViewHolder(ViewHolderActionButtonBinding.inflate(layoutInflater, parent, false))
    }

    fun setButtons(value: List<ActionButtonModel>) {
        buttons = value
        updateVisibleButtons()
    }

    fun setEditActionVisible(value: Boolean) {
        editActionVisible = value
        updateVisibleButtons()
    }

    /**
     * NewCaptions buttons are forced to enabled whatever the argument is, other category 1 buttons
     * take the argument, and all other models are kept. For example, setOptionsEnabled(false)
     * leaves NewCaptions enabled.
     */
    fun setOptionsEnabled(enabled: Boolean) {
        buttons = buttons.map { model ->
            if (model.action is ObjectEffectTimelineEditorAction.NewCaptions) {
                model.copy(enabled = true)
            } else {
                when (model.action.category) {
                    1 -> model.copy(enabled = enabled)
                    else -> model
                }
            }
        }
        updateVisibleButtons()
    }

    fun setEditButtonsEnabled(enabled: Boolean) {
        buttons = buttons.map { model ->
            when (model.action.category) {
                2 -> model.copy(enabled = enabled)
                else -> model
            }
        }
        updateVisibleButtons()
    }

    /**
     * A category 2 button is enabled exactly when its action is in the list, matched by equality,
     * so an empty list disables every one of them. It goes through setButtons, so visibility is
     * refreshed too.
     */
    fun updateEnabledActions(enabledButtonActions: List<TimelineEffectEditorAction>) {
        setButtons(
            buttons.map {
                it.copy(
                    enabled = if (it.action.category == 2) {
                        enabledButtonActions.contains(it.action)
                    } else {
                        it.enabled
                    }
                )
            }
        )
    }

    fun getClickEnabled(): Boolean {
        return clickEnabled
    }

    fun setClickEnabled(clickEnabled: Boolean) {
        this.clickEnabled = clickEnabled
        clickEnabledVersion++
    }

    fun updateVisibleButtons() {
        visibleButtons = filterVisibleButtons(editActionVisible)
        // Redraws every row, because filtering can change the list's length.
        notifyDataSetChanged()
    }

    // Buttons of category 2 are shown only while the edit action is visible
    private fun filterVisibleButtons(editActionVisible: Boolean) =
        if (editActionVisible) buttons else buttons.filter { model -> model.action.category != 2 }


    /**
     * Shared by all view holders; views whose tag is not an ActionButtonModel are ignored.
     */
    private val itemClickListener: (View) -> Unit = { v ->
        (v.tag as? ActionButtonModel)?.let {
            if (clickEnabled) {
                // Blocks further clicks for 300 ms. Once the delay passes, the flag is set back to
                // true unless setClickEnabled was called in the meantime.
                blockClicksTemporarily(v.handler, 300)
                onActionClick(it.action)
            }
        }
    }

    private fun blockClicksTemporarily(handler: Handler, delayMillis: Long) {
        clickEnabled = false
        // Example: version 4 is captured here; if setClickEnabled runs before the delay ends, the
        // counter becomes 5 and the posted block leaves clickEnabled as that call set it.
        val version = clickEnabledVersion
        handler.postAfter(delayMillis) {
            if (version == clickEnabledVersion) clickEnabled = true
        }
    }

    inner class ActionButtonViewHolder(private val binding: ViewHolderActionButtonBinding) :
        AbstractViewHolder<ActionButtonModel>(binding.root) {

        init {
            // Registered once per holder at creation rather than in onBind, because the listener
            // finds the current model through the view tag.
            binding.root.setOneFirePerIntervalClickListener { itemClickListener(it) }
        }

        override fun onBind(data: ActionButtonModel) {
            val category = data.action.category
            // The icon is given as a theme attribute, so it is resolved against the view's context
            // first.
            val iconResId = containerView.context.getResIdFromAttr(data.action.iconAttrResId)
            binding.iconView.setImageResource(iconResId)
            binding.textView.text = itemView.context.getString(data.action.nameResId)

            // Category 1 and 2 rows mirror the model's enabled flag in both enabled and activated
            // state, and category 3 rows are always enabled. Any other category keeps whatever
            // state the recycled view last had.
            when (category) {
                1,
                2 -> {
                    itemView.isEnabled = data.enabled
                    itemView.isActivated = data.enabled
                }

                3 -> {
                    itemView.isEnabled = true
                    itemView.isActivated = true
                }
            }

            // Keeps the tag in step with the displayed model for the click listener.
            itemView.tag = data
        }
    }
}

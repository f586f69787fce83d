/*
 * Lists picture-in-picture layout actions as a row of equal-width tiles, each a TitledImageView
 * with an icon and a label. Tile width is computed once per created view from the width passed in.
 * A tap reads the action stored in the view's tag and hands it to onActionClicked, throttled by
 * the one-fire-per-interval listener.
 */
package com.fenriro.sdk.cameraui.ui.pip

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MarginLayoutParamsCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.domain.PipLayoutAction
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.widget.TitledImageView

class PipActionAdapter(
    private val widthOfLayout: Int,
    private val onActionClicked: (PipLayoutAction) -> Unit
) : ListAdapter<PipLayoutAction, AbstractViewHolder<PipLayoutAction>>(DIFF_CALLBACK) {

    init {
        setHasStableIds(true)
    }

    /**
     * The id is the item's hashCode widened to Long, so it stays the same for the same action
     * value across list submissions.
     */
    override fun getItemId(position: Int): Long = getItem(position).hashCode().toLong()

    override fun onBindViewHolder(holder: AbstractViewHolder<PipLayoutAction>, position: Int) {
        val item = getItem(position)
        holder.onBind(item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<PipLayoutAction> {
        val layoutId = R.layout.item_pip_action

        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

        // Example: widthOfLayout 900 with 8 px start and end margins gives 900 / 3 = 300, minus 8
        // and 8, so 284; integer division drops any remainder.
        val params = view.layoutParams
        // Fit 3 items into the layout width, minus the item's margins
        params.width = widthOfLayout / NUM_LAYOUT_ACTIONS -
                ((view.layoutParams as? ViewGroup.MarginLayoutParams)
                    ?.let { MarginLayoutParamsCompat.getMarginEnd(it) } ?: 0) -
                ((view.layoutParams as? ViewGroup.MarginLayoutParams)
                    ?.let { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0)
        view.layoutParams = params

        return ActionViewHolder(view)
    }

    inner class ActionViewHolder(view: View) : AbstractViewHolder<PipLayoutAction>(view) {

        /**
         * The cast requires the root of item_pip_action to be a TitledImageView; otherwise holder
         * creation throws ClassCastException.
         */
        private val actionView: TitledImageView = (view as TitledImageView)

        /**
         * The listener is attached once per holder and learns its action only through the tag set
         * in onBind, so a recycled holder reports whatever it was last bound to.
         */
        init {
            actionView.setOneFirePerIntervalClickListener {
                val pipLayoutAction = it.tag
                // The type check ignores taps before the first bind, when the tag is still null.
                if (pipLayoutAction is PipLayoutAction) {
                    onActionClicked(pipLayoutAction)
                }
            }
        }

        override fun onBind(data: PipLayoutAction) {
            actionView.setImageResource(data.iconRes)
            actionView.setDescription(actionView.context.getString(data.stringRes))
            actionView.tag = data
        }
    }

    companion object {
        private const val NUM_LAYOUT_ACTIONS = 3
    }
}

/**
 * Both checks compare with equality, so an action that is not equal to its old value counts as a
 * different item rather than an updated one.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PipLayoutAction>() {

    override fun areItemsTheSame(oldItem: PipLayoutAction, newItem: PipLayoutAction) =
        oldItem == newItem

    override fun areContentsTheSame(oldItem: PipLayoutAction, newItem: PipLayoutAction) =
        oldItem == newItem
}

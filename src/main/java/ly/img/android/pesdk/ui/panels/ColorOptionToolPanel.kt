/*
 * Shows a list of colour items tied to a colour that subclasses read and write through getColor
 * and setColor. Attaching fills the list from getColorList and marks the item whose colour equals
 * the current one. A click writes that colour and saves a history step, and setPipetteColor does
 * the same with the colour held in ColorPipetteState.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.MainThread
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews

/** A list of colours; the one clicked (or picked with the pipette) becomes the colour of the selection. */
abstract class ColorOptionToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    private val listAdapter = DataSourceListAdapter()

    abstract fun getColor(): Int

    abstract fun setColor(color: Int)

    abstract fun getColorList(): ArrayList<ColorItem>

    override fun getLayoutResource() = R.layout.brivatix_panel_tool_color_option

    override fun onAttached(context: Context, view: View) {
        super.onAttached(context, view)
        val colors = getColorList()
        listAdapter.setData(colors)
        // This is an exact int match: if the current colour is not in the list, for example one
        // taken with the pipette, null is passed as the selection.
        listAdapter.setSelection(colors.firstOrNull { it.data.color == getColor() })
        listAdapter.setOnItemClickListener { item ->
            (item as? ColorItem)?.let {
                setColor(it.data.color)
                saveLocalState()
            }
        }
        view.findViewById<HorizontalListView>(R.id.optionList)?.setAdapter(listAdapter)
    }

    /** The pipette picked a colour from the image. */
    @MainThread
    open fun setPipetteColor() {
        setColor(stateHandler[ColorPipetteState::class].color)
        saveLocalState()
    }

    /**
     * Slides up from one view height below into place over 300 ms; the exit animator reverses it.
     */
    override fun createShowAnimator(view: View): Animator = AnimatorSet().apply {
        playTogether(ObjectAnimator.ofFloat(view, "translationY", view.height.toFloat(), 0f))
        addListener(SetHardwareAnimatedViews(view))
        duration = 300
    }

    override fun createExitAnimator(view: View): Animator = AnimatorSet().apply {
        playTogether(ObjectAnimator.ofFloat(view, "translationY", 0f, view.height.toFloat()))
        addListener(SetHardwareAnimatedViews(view))
        duration = 300
    }
}

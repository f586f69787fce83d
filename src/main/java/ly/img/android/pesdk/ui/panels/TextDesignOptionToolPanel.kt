/*
 * Shows the options for the text design selected when the panel attaches, captured in preAttach.
 * Its three lists come from UiConfigTextDesign: a colour list hidden until the colour option is
 * tapped, the option list and the quick option list. Since the config owns the items, quickOption
 * finds them by type and id, and updates skip any item the config leaves out. onAttached ends by
 * syncing the colour, invert, bring-to-front, undo and redo items. Edits write into the layer and
 * are saved with saveLocalState as steps of this panel's history.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.annotation.MainThread
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.TextDesignColorOptionItem
import ly.img.android.pesdk.ui.panels.item.TextDesignInvertOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.text_design.R
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel

/**
 * The options of the selected text design, as [UiConfigTextDesign] lists them: its layouts, its
 * colour (from the colour list) and, for video, its duration; the quick options delete it, invert
 * it, bring it to the front and undo or redo.
 */
open class TextDesignOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    private val layerListSettings = stateHandler[LayerListSettings::class]
    private val menuState = stateHandler[UiStateMenu::class]
    private val uiConfig = stateHandler[UiConfigTextDesign::class]

    /**
     * Null when the selection is not a text design; then colour taps and every quick option do
     * nothing, and updateConfig returns early.
     */
    private var design: TextDesignLayerSettings? = null
    private val optionAdapter = DataSourceListAdapter()
    private val quickAdapter = DataSourceListAdapter()
    private val colorAdapter = DataSourceListAdapter()
    private var colorListView: View? = null
    private var quickOptionView: View? = null

    override fun getLayoutResource() = R.layout.brivatix_panel_tool_text_design

    final override fun feature() = Feature.TEXT_DESIGN

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        design = layerListSettings.selected as? TextDesignLayerSettings
    }

    override fun onAttached(context: Context, view: View) {
        super.onAttached(context, view)
        colorListView = view.findViewById<HorizontalListView>(R.id.colorList)?.also {
            it.visibility = View.GONE
            // Set once per attach from the config's colour list.
            colorAdapter.setData(uiConfig.textColorList)
            colorAdapter.setOnItemClickListener { item ->
                val layer = design
                if (item is ColorItem && layer != null) {
                    // Each tap on a colour is its own history step.
                    layer.color = item.data.color
                    saveLocalState()
                }
            }
            it.setAdapter(colorAdapter)
        }
        view.findViewById<HorizontalListView>(R.id.optionList)?.also {
            optionAdapter.setData(uiConfig.optionList)
            optionAdapter.setOnItemClickListener { item ->
                when ((item as? OptionItem)?.id) {
                    OPTION_COLOR -> colorListView?.visibility = View.VISIBLE
                    OPTION_LAYOUT -> menuState.openSubTool(TextDesignLayoutToolPanel.TOOL_ID)
                    OPTION_DURATION -> menuState.openSubTool(SpriteDurationToolPanel.TOOL_ID)
                }
            }
            it.setAdapter(optionAdapter)
        }
        quickOptionView = view.findViewById<HorizontalListView>(R.id.quickOptionList)?.also {
            quickAdapter.setData(uiConfig.quickOptionList)
            quickAdapter.setOnItemClickListener { item ->
                val layer = design
                // Spacers and a missing design both end the click here, so with no design even
                // undo and redo do nothing.
                if (item !is SpaceItem && layer != null) when ((item as? OptionItem)?.id) {
                    OPTION_DELETE -> {
                        layerListSettings.removeLayer(layer)
                        saveLocalState()
                        menuState.goBackwards(false)
                    }
                    OPTION_INVERT -> {
                        // Flips the flag and saves a step; the invert item's look comes from
                        // updateConfig, which reads isInverted.
                        layer.isInverted = !layer.isInverted
                        saveLocalState()
                    }
                    OPTION_TO_FRONT -> layer.bringToFront()
                    OPTION_UNDO -> undoLocalState()
                    OPTION_REDO -> redoLocalState()
                }
            }
            it.setAdapter(quickAdapter)
        }
        // The sync runs after all three adapters are set, because each call invalidates items in
        // them.
        updateConfig()
        onLayerOrderChange()
        onHistoryChanged(stateHandler[HistoryState::class])
    }

    /**
     * Returns the first item in the config's quick list that has type T, is not a SpaceItem and
     * carries the id. Example: quickOption<HistoryOption>(OPTION_UNDO) finds the HistoryOption
     * with id 3. It returns null when the config has no such item.
     */
    private inline fun <reified T : OptionItem> quickOption(id: Int): T? =
        uiConfig.quickOptionList.firstOrNull { it is T && it !is SpaceItem && it.id == id } as? T

    /** The colour option shows the design's colour and the invert option whether it is inverted. */
    open fun updateConfig() {
        // Without a design nothing is refreshed.
        val layer = design ?: return
        (uiConfig.optionList.firstOrNull { it is TextDesignColorOptionItem } as? TextDesignColorOptionItem)?.let {
            it.color = layer.color
            optionAdapter.invalidateItem(it)
        }
        quickOption<TextDesignInvertOption>(OPTION_INVERT)?.let {
            // isEnabled serves as the on-state here: the item shows on while the design is
            // inverted.
            it.isEnabled = layer.isInverted
            quickAdapter.invalidateItem(it)
        }
    }

    /** A double tap on the text design opens its layouts. */
    @MainThread
    open fun onDoubleTapped() {
        menuState.openSubTool(TextDesignLayoutToolPanel.TOOL_ID)
    }

    @MainThread
    open fun onHistoryChanged(historyState: HistoryState) {
        quickOption<HistoryOption>(OPTION_UNDO)?.let {
            // Only steps at this panel's historyLevel count.
            it.isEnabled = historyState.hasUndoState(historyLevel)
            quickAdapter.invalidateItem(it)
        }
        quickOption<HistoryOption>(OPTION_REDO)?.let {
            it.isEnabled = historyState.hasRedoState(historyLevel)
            quickAdapter.invalidateItem(it)
        }
    }

    /** Bringing to front is on while other layers lie above the design. */
    @MainThread
    open fun onLayerOrderChange() {
        quickOption<ToggleOption>(OPTION_TO_FRONT)?.let {
            // Compared by identity with the last layer. An empty list gives null !== design, so
            // the option stays off when no design is selected.
            it.isEnabled = layerListSettings.layerSettingsList.lastOrNull() !== design
            quickAdapter.invalidateItem(it)
        }
    }

    /** The design was moved or scaled while this is the open tool: that becomes a step of its history. */
    @MainThread
    open fun saveHistoryOnTouchEnd(menuState: UiStateMenu) {
        if (menuState.currentTool === this) saveLocalState()
    }

    /** The quick options are shown only while this is the current tool. */
    @MainThread
    open fun changeQuickOptionVisibility(menuState: UiStateMenu) {
        // INVISIBLE keeps the list's space in the layout, unlike GONE.
        quickOptionView?.visibility = if (menuState.currentTool === this) View.VISIBLE else View.INVISIBLE
    }

    override fun createShowAnimator(view: View): Animator = AnimatorSet().apply {
        // Slides in from one panel height below; the height is read when the animator is built.
        playTogether(ObjectAnimator.ofFloat(view, "translationY", view.height.toFloat(), 0f))
        addListener(SetHardwareAnimatedViews(view))
        duration = 300
    }

    override fun createExitAnimator(view: View): Animator = AnimatorSet().apply {
        // The reverse of the show animation, over the same 300 ms.
        playTogether(ObjectAnimator.ofFloat(view, "translationY", 0f, view.height.toFloat()))
        addListener(SetHardwareAnimatedViews(view))
        duration = 300
    }

    companion object {
        /**
         * The id that openSubTool takes to open this panel.
         */
        const val TOOL_ID = "brivatix_tool_text_design_options"

        /** The option and quick option ids of [UiConfigTextDesign]'s lists. */
        const val OPTION_INVERT = 0
        const val OPTION_TO_FRONT = 1
        const val OPTION_DELETE = 2
        const val OPTION_UNDO = 3
        const val OPTION_REDO = 4
        /**
         * The option list ids 6 to 8 differ from the quick option ids 0 to 4, so an id alone tells
         * which list it comes from.
         */
        const val OPTION_COLOR = 6
        const val OPTION_LAYOUT = 7
        const val OPTION_DURATION = 8
    }
}

/*
 * Drives the option screen for the image sticker that is selected when the panel attaches.
 * preAttach captures that layer. onAttached wires the opacity slider, the option list and the
 * quick option list, then calls onConfigChange, updateSeekBarView, onLayerOrderChange and
 * onHistoryChanged so all three show the current state. Edits go straight into the sticker's
 * settings or into LayerListSettings, and saveLocalState records them as a step of this panel's
 * history, which the undo and redo options move back and forth through. The open @MainThread
 * methods refresh the lists from the current state whenever the sticker, the layer order or the
 * history changes.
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
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset.OPTION_MODE
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.panels.item.AdjustOption
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.sticker.R
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews

/**
 * The options of the selected image sticker: replace it, colour it (ink or tint, as its asset
 * allows, in the colour tools), set its opacity on the slider; the quick options delete it, bring
 * it to the front and undo or redo.
 */
open class StickerOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    /**
     * Source of the selection, the layer order and layer removal, and the settings this panel's
     * history is declared over.
     */
    private val layerListSettings = stateHandler[LayerListSettings::class]
    private val menuState = stateHandler[UiStateMenu::class]

    /**
     * Null when nothing is selected or the selected layer is another type; then the slider writes
     * nothing, delete and bring-to-front do nothing, and the option list holds only replace and
     * opacity.
     */
    private var sticker: ImageStickerLayerSettings? = null
    private val optionAdapter = DataSourceListAdapter()
    private val quickAdapter = DataSourceListAdapter()
    /**
     * These three are fields, not built inline, so onLayerOrderChange and onHistoryChanged can
     * change isEnabled on the very instances held by quickAdapter and then invalidate them.
     */
    private val toFrontOption = ToggleOption(OPTION_TO_FRONT, 0, R.drawable.brivatix_icon_to_front)
    private val undoOption = HistoryOption(OPTION_UNDO, R.drawable.brivatix_icon_undo, false)
    private val redoOption = HistoryOption(OPTION_REDO, R.drawable.brivatix_icon_redo, false)
    /**
     * Stays hidden after attach until the opacity option is tapped.
     */
    private var seekBar: SeekSlider? = null
    private var quickOptionView: View? = null

    override fun getLayoutResource() = R.layout.brivatix_panel_tool_sticker_options

    final override fun feature() = Feature.STICKER

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        // The safe cast gives null instead of throwing when the selection is not an image sticker.
        sticker = layerListSettings.selected as? ImageStickerLayerSettings
    }

    /** Replace and opacity, and the ink or tint colour if the sticker's asset takes one. */
    open fun createOptionList(): List<AbstractItem> {
        // Null when there is no sticker or it has no config, which falls into the else branch and
        // adds no colour item.
        val mode = sticker?.stickerConfig?.optionMode
        // Replace is always the first entry, whatever the sticker's mode.
        val options = mutableListOf<AbstractItem>(OptionItem(OPTION_REPLACE, R.string.pesdk_sticker_button_replace, ImageSource.create(R.drawable.brivatix_icon_replace)))
        when (mode) {
            // Example: a colorized sticker gives the list replace, colour (holding colorizeColor),
            // opacity; a solid sticker gives the same list with solidColor; any other mode gives
            // replace, opacity.
            OPTION_MODE.COLORIZED_STICKER -> options.add(ColorItem(R.string.pesdk_sticker_button_color, ColorAsset(sticker?.colorizeColor ?: 0)))
            OPTION_MODE.SOLID_STICKER -> options.add(ColorItem(R.string.pesdk_sticker_button_color, ColorAsset(sticker?.solidColor ?: 0)))
            else -> {}
        }
        // Opacity is declared with the range 0 to 1, the range of stickerOpacity that the slider
        // writes.
        options.add(AdjustOption(OPTION_OPACITY, R.string.pesdk_sticker_button_opacity, ImageSource.create(R.drawable.brivatix_icon_option_opacity), 0f, 1f))
        return options
    }

    override fun onAttached(context: Context, view: View) {
        super.onAttached(context, view)
        // The slider is found and wired once per attach. If the layout has no view with this id,
        // seekBar stays null and tapping opacity shows nothing.
        seekBar = view.findViewById<SeekSlider>(R.id.seekBar)?.also {
            it.visibility = View.GONE
            it.setOnSeekBarChangeListener(object : SeekSlider.OnSeekBarChangeListener {
                override fun onOnSeekBarValueChange(v: SeekSlider, value: Float) {
                    // Each move writes the opacity immediately so the sticker updates live, but it
                    // records no history step.
                    sticker?.stickerOpacity = value
                }

                override fun onOnSeekBarThumbLeaved(v: SeekSlider, value: Float) {
                    // The history step is taken only when the thumb is released, so one whole drag
                    // becomes one undo step.
                    saveLocalState()
                }
            })
        }
        view.findViewById<HorizontalListView>(R.id.optionList)?.also {
            // The ColorItem case is tested first: solid stickers open the tint tool, and every
            // other mode opens the ink tool. The other branches match on the OptionItem id, and
            // opacity only reveals the slider.
            optionAdapter.setOnItemClickListener { item ->
                when {
                    item is ColorItem -> menuState.openSubTool(
                        if (sticker?.stickerConfig?.optionMode == OPTION_MODE.SOLID_STICKER) ColorOptionStickerTintToolPanel.TOOL_ID
                        else ColorOptionStickerInkToolPanel.TOOL_ID
                    )
                    (item as? OptionItem)?.id == OPTION_REPLACE -> menuState.openSubTool(StickerToolPanel.TOOL_ID)
                    (item as? OptionItem)?.id == OPTION_OPACITY -> seekBar?.visibility = View.VISIBLE
                }
            }
            it.setAdapter(optionAdapter)
        }
        quickOptionView = view.findViewById<HorizontalListView>(R.id.quickOptionList)?.also {
            // Rebuilt on each attach: delete and bring-to-front form one group and undo and redo
            // another, with SpaceItem entries separating the groups in the final list.
            val quickOptions = DataSourceArrayList<OptionItem>()
            SpaceItem.fillListSpacedByGroups(listOf(
                listOf(QuickOptionItem(OPTION_DELETE, 0, ImageSource.create(R.drawable.brivatix_icon_delete)), toFrontOption),
                listOf(undoOption, redoOption)
            ), quickOptions)
            quickAdapter.setData(quickOptions)
            quickAdapter.setOnItemClickListener { item ->
                val layer = sticker
                when ((item as? OptionItem)?.id) {
                    // The removal is saved as a history step before the panel goes back, so it can
                    // still be undone. With no sticker, nothing happens.
                    OPTION_DELETE -> if (layer != null) {
                        layerListSettings.removeLayer(layer)
                        saveLocalState()
                        menuState.goBackwards(false)
                    }
                    OPTION_TO_FRONT -> layer?.bringToFront()
                    OPTION_UNDO -> undoLocalState()
                    OPTION_REDO -> redoLocalState()
                }
            }
            it.setAdapter(quickAdapter)
        }
        // These run after the adapters and the slider are in place, because each writes into them:
        // the option list, the slider value, the bring-to-front state and the undo and redo
        // states.
        onConfigChange()
        updateSeekBarView()
        onLayerOrderChange()
        onHistoryChanged(stateHandler[HistoryState::class])
    }

    /** The sticker's asset changed: its options may be others now. */
    @MainThread
    open fun onConfigChange() {
        // Replaces the whole list with a fresh createOptionList, so an override of that method
        // controls what every refresh shows.
        optionAdapter.setData(createOptionList(), true)
    }

    /** The ink or tint colour changed: the colour option shows it. */
    @MainThread
    open fun updateColor() {
        // A full rebuild, because the colour item carries its colour when it is created.
        onConfigChange()
    }

    /** The sticker's background removal changed: its options are shown again. */
    @MainThread
    open fun onBackgroundRemovalStatusChanged() {
        onConfigChange()
    }

    @MainThread
    open fun onBackgroundRemovalToggle() {
        // The same full rebuild as for a background removal status change.
        onConfigChange()
    }

    /** The slider shows the sticker's opacity (after an undo or redo too). */
    @MainThread
    open fun updateSeekBarView() {
        // Does nothing while the sticker or the slider is null.
        sticker?.let { seekBar?.value = it.stickerOpacity }
    }

    @MainThread
    open fun onHistoryChanged(historyState: HistoryState) {
        // Only steps at this panel's historyLevel count, so each button is enabled only while
        // there is a step to undo or redo at that level.
        undoOption.isEnabled = historyState.hasUndoState(historyLevel)
        redoOption.isEnabled = historyState.hasRedoState(historyLevel)
        // Redraws just these two items instead of the whole quick list.
        quickAdapter.invalidateItem(undoOption)
        quickAdapter.invalidateItem(redoOption)
    }

    /** Bringing to front is on while other layers lie above the sticker. */
    @MainThread
    open fun onLayerOrderChange() {
        // Compared by identity. Example: with layers [photo, A, sticker] the last is the sticker,
        // so the option is off; with [sticker, A] it is on. An empty list gives null !== sticker;
        // with no sticker that is false, so the option is off.
        toFrontOption.isEnabled = layerListSettings.layerSettingsList.lastOrNull() !== sticker
        quickAdapter.invalidateItem(toFrontOption)
    }

    /** The sticker was moved or scaled while this is the open tool: that becomes a step of its history. */
    @MainThread
    open fun saveHistoryOnTouchEnd(menuState: UiStateMenu) {
        // The identity check means a touch that ends while another tool is current saves nothing
        // here.
        if (menuState.currentTool === this) saveLocalState()
    }

    /** The quick options are shown only while this is the current tool. */
    @MainThread
    open fun changeQuickOptionVisibility(menuState: UiStateMenu) {
        // INVISIBLE, unlike GONE, keeps the list's space in the layout, so the views around it do
        // not shift.
        quickOptionView?.visibility = if (menuState.currentTool === this) View.VISIBLE else View.INVISIBLE
    }

    override fun createShowAnimator(view: View): Animator = AnimatorSet().apply {
        // Slides in from one panel height below to its resting place; the height is read when the
        // animator is built.
        playTogether(ObjectAnimator.ofFloat(view, "translationY", view.height.toFloat(), 0f))
        addListener(SetHardwareAnimatedViews(view))
        // 300 ms, the same for showing and leaving.
        duration = 300
    }

    override fun createExitAnimator(view: View): Animator = AnimatorSet().apply {
        // The reverse of the show animation: from its place down by its own height.
        playTogether(ObjectAnimator.ofFloat(view, "translationY", 0f, view.height.toFloat()))
        addListener(SetHardwareAnimatedViews(view))
        duration = 300
    }

    companion object {
        /**
         * The id that openSubTool takes to open this panel, as the click handlers do with other
         * panels' ids.
         */
        const val TOOL_ID = "brivatix_tool_sticker_options"

        /**
         * Matched against OptionItem.id in the click listeners; replace and opacity belong to the
         * option list, and delete to redo to the quick list.
         */
        const val OPTION_REPLACE = 0
        const val OPTION_OPACITY = 1
        const val OPTION_DELETE = 2
        const val OPTION_TO_FRONT = 3
        const val OPTION_UNDO = 4
        const val OPTION_REDO = 5
    }
}

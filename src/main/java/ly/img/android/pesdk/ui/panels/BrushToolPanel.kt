/*
 * Attaching selects the brush layer and fills three lists: the size, hardness and colour options,
 * the quick options to-front, undo and redo, and a colour palette. Choosing size or hardness shows
 * a slider that writes that value, found through adjustedOption, while choosing colour shows the
 * palette instead. Brush changes are saved to the panel's local history, and the MainThread
 * methods refresh the colour, history and to-front items from the current state. Detaching clears
 * the selection if the brush layer still holds it.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.annotation.Keep
import androidx.annotation.MainThread
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.brush.R
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AdjustOption
import ly.img.android.pesdk.ui.panels.item.BrushColorOption
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews

/**
 * The brush: while it is open the brush layer is selected and takes the strokes. Its options set
 * the brush's size and hardness (on the slider) and colour (from the colour list); the quick
 * options bring the strokes to the front and undo or redo them.
 */
open class BrushToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    private val brushSettings = stateHandler[BrushSettings::class]
    private val layerListSettings = stateHandler[LayerListSettings::class]

    private val optionAdapter = DataSourceListAdapter()
    private val quickAdapter = DataSourceListAdapter()
    private val colorAdapter = DataSourceListAdapter()
    /**
     * Built with the colour at construction time; updateColorItem copies the current colour in
     * again later.
     */
    private val colorOption = BrushColorOption(OPTION_COLOR, brushSettings.brushColor)
    private val toFrontOption = ToggleOption(OPTION_TO_FRONT, 0, R.drawable.brivatix_icon_to_front)
    private val undoOption = HistoryOption(OPTION_UNDO, R.drawable.brivatix_icon_undo, false)
    private val redoOption = HistoryOption(OPTION_REDO, R.drawable.brivatix_icon_redo, false)

    /**
     * These stay null until onAttached looks them up, or if the layout has no such view; every use
     * goes through ?. so a missing view only disables that part.
     */
    private var seekBar: SeekSlider? = null
    private var colorListView: View? = null
    /**
     * The option the slider edits; it is null while the colour option is chosen, so moving the
     * slider then writes nothing.
     */
    private var adjustedOption: AdjustOption? = null

    override fun getLayoutResource() = R.layout.brivatix_panel_tool_brush

    final override fun feature() = Feature.BRUSH

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(BrushSettings::class.java)

    override fun onAttached(context: Context, view: View) {
        super.onAttached(context, view)
        // Runs before the lists are built; onDetach undoes it only if the brush layer is still the
        // selected one.
        layerListSettings.addAndSelectLayer(brushSettings)

        seekBar = view.findViewById<SeekSlider>(R.id.seekBar)?.also {
            it.visibility = View.GONE
            it.setOnSeekBarChangeListener(object : SeekSlider.OnSeekBarChangeListener {
                override fun onOnSeekBarValueChange(v: SeekSlider, value: Float) {
                    // The chosen option's id picks the setting: with size chosen, moving to 0.2
                    // sets brushSize to 0.2; with colour chosen the id is null and no branch
                    // matches.
                    when (adjustedOption?.id) {
                        OPTION_SIZE -> brushSettings.brushSize = value
                        OPTION_HARDNESS -> brushSettings.brushHardness = value
                    }
                }

                // Moving the slider only changes the setting; the step is saved when the thumb is
                // released, so one drag gives one undo step.
                override fun onOnSeekBarThumbLeaved(v: SeekSlider, value: Float) {
                    saveLocalState()
                }
            })
        }

        colorListView = view.findViewById<HorizontalListView>(R.id.colorList)?.also {
            it.visibility = View.GONE
            // COLOR_LIST is read on each attach, so a list assigned to it before the panel opens
            // is the one shown.
            colorAdapter.setData(COLOR_LIST)
            colorAdapter.setOnItemClickListener { item ->
                (item as? ColorItem)?.let { color ->
                    brushSettings.brushColor = color.data.color
                    // Clicks on items that are not a ColorItem do nothing; a colour click writes
                    // the brush colour, then saves it as one step.
                    saveLocalState()
                }
            }
            it.setAdapter(colorAdapter)
        }

        view.findViewById<HorizontalListView>(R.id.optionList)?.also {
            // Size runs from 0.01 to 0.5 and hardness from 0 to 1; onOptionClicked copies these
            // bounds onto the slider.
            optionAdapter.setData(listOf(
                AdjustOption(OPTION_SIZE, R.string.pesdk_brush_button_size, null, 0.01f, 0.5f),
                AdjustOption(OPTION_HARDNESS, R.string.pesdk_brush_button_hardness, null, 0f, 1f),
                colorOption
            ))
            optionAdapter.setOnItemClickListener { item -> onOptionClicked(item as OptionItem) }
            it.setAdapter(optionAdapter)
        }

        view.findViewById<HorizontalListView>(R.id.quickOptionList)?.also {
            val quickOptions = DataSourceArrayList<OptionItem>()
            // To-front forms one group and undo with redo another, in that order.
            SpaceItem.fillListSpacedByGroups(listOf(listOf(toFrontOption), listOf(undoOption, redoOption)), quickOptions)
            quickAdapter.setData(quickOptions)
            quickAdapter.setOnItemClickListener { item ->
                when ((item as? OptionItem)?.id) {
                    // Bring-to-front acts on the settings at once; undo and redo move through this
                    // panel's local history.
                    OPTION_TO_FRONT -> brushSettings.bringToFront()
                    OPTION_UNDO -> undoLocalState()
                    OPTION_REDO -> redoLocalState()
                }
            }
            it.setAdapter(quickAdapter)
        }

        // These calls set the new items from the current colour, layer order and history, which
        // may differ from the values the items were built with.
        updateColorItem()
        onLayerOrderChange()
        onHistoryButtonStateChanged(stateHandler[HistoryState::class])
    }

    /** Size and hardness show the slider with the brush's value, the colour shows the colour list. */
    private fun onOptionClicked(option: OptionItem) {
        // The colour option is not an AdjustOption and gives null, which hides the slider;
        // clicking hardness instead shows it with range 0 to 1 at the current brushHardness.
        val adjust = option as? AdjustOption
        adjustedOption = adjust
        seekBar?.also { slider ->
            slider.visibility = if (adjust != null) View.VISIBLE else View.GONE
            if (adjust != null) {
                slider.setMin(adjust.min)
                slider.setMax(adjust.max)
                slider.value = if (adjust.id == OPTION_SIZE) brushSettings.brushSize else brushSettings.brushHardness
            }
        }
        // Compared by identity with this panel's colorOption, so only that item opens the palette.
        colorListView?.visibility = if (option === colorOption) View.VISIBLE else View.GONE
    }

    override fun onDetach() {
        super.onDetach()
        if (layerListSettings.selected === brushSettings) layerListSettings.selected = null
    }

    /** A stroke ended while the brush is the open tool: it becomes a step of the brush's history. */
    @MainThread
    open fun saveHistoryOnTouchEnd(menuState: UiStateMenu) {
        if (menuState.currentTool === this) saveLocalState()
    }

    @MainThread
    open fun updateColorItem() {
        colorOption.setColor(brushSettings.brushColor)
        // setColor changes the item; invalidateItem makes the list redraw it.
        optionAdapter.invalidateItem(colorOption)
    }

    @MainThread
    open fun onHistoryButtonStateChanged(historyState: HistoryState) {
        // Checked at this panel's historyLevel, whereas MenuToolPanel checks level 0.
        undoOption.isEnabled = historyState.hasUndoState(historyLevel)
        redoOption.isEnabled = historyState.hasRedoState(historyLevel)
        quickAdapter.invalidateItem(undoOption)
        quickAdapter.invalidateItem(redoOption)
    }

    /** Bringing to front is on while other layers lie above the strokes. */
    @MainThread
    open fun onLayerOrderChange() {
        // The option is off only when the brush layer is last in the list; an empty list gives
        // null, which is not brushSettings, so the option is on.
        toFrontOption.isEnabled = layerListSettings.layerSettingsList.lastOrNull() !== brushSettings
        quickAdapter.invalidateItem(toFrontOption)
    }

    /**
     * Slides up from one view height below into place over 300 ms; the exit animator runs the same
     * path back down.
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

    companion object {
        const val TOOL_ID = "brivatix_tool_brush"

        const val OPTION_SIZE = 0
        const val OPTION_HARDNESS = 1
        const val OPTION_COLOR = 2
        const val OPTION_TO_FRONT = 3
        const val OPTION_UNDO = 4
        const val OPTION_REDO = 5

        /** The colours the brush offers. */
        @JvmField
        var COLOR_LIST = arrayListOf(
            ColorItem(R.string.pesdk_common_title_whiteColor, ColorAsset(Color.WHITE)),
            ColorItem(R.string.pesdk_common_title_blackColor, ColorAsset(Color.BLACK)),
            ColorItem(R.string.pesdk_common_title_redColor, ColorAsset(Color.RED)),
            ColorItem(R.string.pesdk_common_title_blueColor, ColorAsset(Color.BLUE)),
            ColorItem(R.string.pesdk_common_title_yellowColor, ColorAsset(Color.YELLOW)),
            ColorItem(R.string.pesdk_common_title_greenColor, ColorAsset(Color.GREEN))
        )
    }
}

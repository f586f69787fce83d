/*
 * Builds the main menu: attaching fills a tool list from PHOTO_TOOLS or, for the video product,
 * VIDEO_TOOLS, dropping ids with no registered panel and tools whose feature the licence lacks. It
 * also fills a quick option row of undo, redo and, for video, play/pause. A tool click hands its
 * id to UiStateMenu.openSubTool, undo and redo act on the history at level 0, and play/pause
 * toggles VideoState. onMenuChanged refreshes the toggle items, and changeQuickOptionVisibility
 * shows the row only while this panel is the current tool.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.annotation.MainThread
import ly.img.android.BRIVATIXProduct
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews

/**
 * The ground tool: the list of the tools the product offers (those whose licence feature is
 * missing are left out) and the quick options undo, redo and, for video, play/pause.
 */
open class MenuToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    private val menuState = stateHandler[UiStateMenu::class]
    private val historyState = stateHandler[HistoryState::class]
    /**
     * Decides both which tool id list is used and whether a play/pause option is added.
     */
    private val isVideo = stateHandler.product == BRIVATIXProduct.VESDK

    private val toolAdapter = DataSourceListAdapter()
    private val quickAdapter = DataSourceListAdapter()
    /**
     * Kept as a field so that onMenuChanged walks the same items the quick adapter shows.
     */
    private val quickOptions = DataSourceArrayList<OptionItem>()
    private var quickOptionView: View? = null
    private var backgroundRemovalAvailable = false

    override fun getLayoutResource() = R.layout.brivatix_panel_tool_main_menu

    override fun isCancelable() = false

    /** The tools of the product whose feature the licence holds. */
    open fun createToolList(): List<AbstractIdItem> {
        val toolIds = if (isVideo) VIDEO_TOOLS else PHOTO_TOOLS
        return toolIds.mapNotNull { toolId: String ->
            val panelClass = UiStateMenu.getPanels()[toolId] ?: return@mapNotNull null
            // A new instance of each panel is built through its public StateHandler constructor
            // only to read feature(); a class without that constructor makes getConstructor throw
            // NoSuchMethodException.
            val feature = panelClass.getConstructor(StateHandler::class.java).newInstance(stateHandler).feature()
            // A null feature keeps the tool; otherwise the licence must hold it, so
            // FrameToolPanel, which reports Feature.FRAME, is left out without that feature.
            if (feature != null && !stateHandler.hasFeature(feature)) null
            else AbstractIdItem(toolId, toolId, ImageSource.create(R.drawable.brivatix_icon_option_tool))
        }
    }

    override fun onAttached(context: Context, view: View) {
        super.onAttached(context, view)
        view.findViewById<HorizontalListView>(R.id.optionList)?.also { listView ->
            toolAdapter.setData(createToolList())
            // The item's id is the tool id itself, which openSubTool uses to open that panel.
            toolAdapter.setOnItemClickListener { item -> (item as? AbstractIdItem)?.id?.let { menuState.openSubTool(it) } }
            listView.setAdapter(toolAdapter)
        }
        // quickOptions is cleared before it is refilled, so attaching again does not add the
        // options twice.
        quickOptionView = view.findViewById<HorizontalListView>(R.id.quickOptionList)?.also { listView ->
            quickOptions.clear()
            // There are three groups in order: undo, play/pause, redo. The middle group is empty
            // for photos, so play/pause sits between undo and redo only for video.
            SpaceItem.fillListSpacedByGroups(
                allGroupElements = listOf(
                    listOf(HistoryOption(OPTION_UNDO, R.drawable.brivatix_icon_undo, false)),
                    if (isVideo) listOf(ToggleOption(OPTION_PLAY_PAUSE, 0, R.drawable.brivatix_icon_play_pause_option)) else emptyList(),
                    listOf(HistoryOption(OPTION_REDO, R.drawable.brivatix_icon_redo, false))
                ),
                finalList = quickOptions
            )
            quickAdapter.setData(quickOptions)
            quickAdapter.setOnItemClickListener { item ->
                when ((item as? OptionItem)?.id) {
                    OPTION_UNDO -> historyState.undo(0)
                    OPTION_REDO -> historyState.redo(0)
                    // Toggles playback: it stops a playing video and starts a stopped one.
                    OPTION_PLAY_PAUSE -> stateHandler[VideoState::class].let { if (it.isPlaying) it.stopVideo() else it.startVideo() }
                }
            }
            listView.setAdapter(quickAdapter)
        }
        // Runs once after building so the options start in step with the history and the video.
        onMenuChanged()
    }

    /** The undo, redo and play states of the quick options follow the history and the video. */
    @MainThread
    open fun onMenuChanged() {
        for (option in quickOptions) {
            if (option is ToggleOption) {
                // Only ToggleOption items are touched. For play/pause the enabled flag mirrors
                // playback, so it is on while the video plays, and ids other than the three keep
                // their current value.
                option.isEnabled = when (option.id) {
                    OPTION_UNDO -> historyState.hasUndoState(0)
                    OPTION_REDO -> historyState.hasRedoState(0)
                    OPTION_PLAY_PAUSE -> stateHandler[VideoState::class].isPlaying
                    else -> option.isEnabled
                }
                quickAdapter.invalidateItem(option)
            }
        }
    }

    /** The quick options are shown only while the menu is the current tool. */
    @MainThread
    open fun changeQuickOptionVisibility(menuState: UiStateMenu) {
        // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift while
        // another tool is open.
        quickOptionView?.visibility = if (menuState.currentTool === this) View.VISIBLE else View.INVISIBLE
    }

    @MainThread
    open fun onBackgroundRemovalAvailable() {
        backgroundRemovalAvailable = true
    }

    @MainThread
    open fun onBackgroundRemovalUnavailable() {
        backgroundRemovalAvailable = false
    }

    /**
     * Fades in over 300 ms; the exit animator fades out.
     */
    override fun createShowAnimator(view: View): Animator = AnimatorSet().apply {
        playTogether(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f))
        addListener(SetHardwareAnimatedViews(view))
        duration = 300
    }

    override fun createExitAnimator(view: View): Animator = AnimatorSet().apply {
        playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f))
        addListener(SetHardwareAnimatedViews(view))
        duration = 300
    }

    companion object {
        const val TOOL_ID = UiStateMenu.GROUND_TOOL_ID

        /**
         * These are the quick option ids that both the click listener and onMenuChanged branch on.
         */
        const val OPTION_UNDO = 0
        const val OPTION_REDO = 1
        const val OPTION_PLAY_PAUSE = 2

        /** The tools the main menu lists, by product. */
        @JvmField
        var PHOTO_TOOLS = listOf(
            TransformToolPanel.TOOL_ID, StickerToolPanel.TOOL_ID, TextDesignInputToolPanel.TOOL_ID, FrameToolPanel.TOOL_ID,
            BrushToolPanel.TOOL_ID
        )

        /**
         * createToolList reads both tool lists each time it runs, so a list assigned before
         * attaching changes the menu; ids without a registered panel are skipped.
         */
        @JvmField
        var VIDEO_TOOLS = listOf(
            VideoCompositionToolPanel.TOOL_ID, VideoTrimToolPanel.TOOL_ID,
            VideoLibraryToolPanel.TOOL_ID, AudioOverlayOptionsToolPanel.TOOL_ID
        )
    }
}

/*
 * Provides a tool panel that pauses the video while it is open and shows a quick list with
 * play/pause, undo and redo above a TrimSpriteSlider. On attach it records whether the video was
 * playing, stops it and wires the list's clicks; on detach it restarts playback only if it had
 * been playing. Event handlers keep the option states and the slider's enabled state in step with
 * playback and history. Timing changes on sprites, trim and composition settings are saved as
 * local states, with history tracked for LayerListSettings at level -2.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import androidx.annotation.Keep
import androidx.annotation.MainThread

import java.util.ArrayList

import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews
import ly.img.android.pesdk_mobile_ui_sprite_duration.R
import ly.img.android.pesdk_mobile_ui_sprite_duration.model.state.UiConfigSpriteDuration
import ly.img.android.pesdk_mobile_ui_sprite_duration.widgets.TrimSpriteSlider

@Keep
open class SpriteDurationToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    /**
     * Both states are looked up once, when the panel is constructed.
     */
    private val videoState: VideoState = stateHandler[VideoState::class]
    private val uiConfig: UiConfigSpriteDuration = stateHandler[UiConfigSpriteDuration::class]

    /**
     * Subclasses can override this to supply a different list.
     */
    open fun createQuickOptionList(): ArrayList<OptionItem> {
        return uiConfig.quickOptionListTrimView
    }

    /**
     * Set in onAttached and read in onDetached.
     */
    var videoWasInitiallyPlayed = false
    private var quickListAdapter = DataSourceListAdapter()
    /**
     * Stays null if the layout has no trimSlider, and every use goes through a null check, so
     * slider updates are then skipped.
     */
    private var trimView: TrimSpriteSlider? = null

    /**
     * Fades the panel out while sliding it down by its own height over 300 ms.
     */
    override fun createExitAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
        )
        animatorSet.addListener(SetHardwareAnimatedViews(panelView))
        animatorSet.duration = 300
        return animatorSet
    }

    /**
     * Mirrors the exit animation, fading in while sliding up from one panel height below.
     */
    override fun createShowAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
        )
        animatorSet.addListener(SetHardwareAnimatedViews(panelView))
        animatorSet.duration = 300
        return animatorSet
    }

    override fun getLayoutResource() = LAYOUT

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // This must be read before stopVideo, or it would always be false.
        videoWasInitiallyPlayed = videoState.isPlaying
        videoState.stopVideo()

        // If the layout has no quickOptionList, the adapter gets no data and no click handling.
        panelView.findViewById<HorizontalListView?>(R.id.quickOptionList)?.also { optionListView ->
            quickListAdapter.data = createQuickOptionList()
            quickListAdapter.setOnItemClickListener { dataSourceItem ->
                val optionItem = dataSourceItem as? OptionItem
                // A null or non-OptionItem click maps to -1, which matches no branch and does
                // nothing.
                when (optionItem?.id ?: -1) {
                    OPTION_PLAY_PAUSE -> {
                        if (videoState.isPlaying) {
                            videoState.stopVideo()
                        } else {
                            videoState.startVideo()
                        }
                        // The slider's controls are enabled only while the video is paused.
                        trimView?.setControlsEnabled(!videoState.isPlaying)
                    }
                    OPTION_UNDO -> undoLocalState()
                    OPTION_REDO -> redoLocalState()
                }
            }
            optionListView.setAdapter(quickListAdapter)
        }
    }

    override fun onDetachPrevented(btnClicked: Boolean?) {
        super.onDetachPrevented(btnClicked)
        stateHandler[UiStateMenu::class].notifyCloseClicked()
    }

    /**
     * Playback resumes only if it was running when the panel attached.
     */
    override fun onDetached() {
        if (videoWasInitiallyPlayed) {
            videoState.startVideo()
        }
    }

    @MainThread
    @OnEvent(
        "HistoryState.UNDO", "HistoryState.REDO", "HistoryState.HISTORY_CREATED", "VideoState.VIDEO_START",
        "VideoState.VIDEO_STOP"
    )
    open fun onMenuChanged(historyState: HistoryState) {
        // This function will be called each time a history event happens and if the play state of the video changes.
        // It updates the quick options in the menu.
        quickListAdapter.data?.forEach { item ->
            if (item is ToggleOption) {
                val toggleOption: ToggleOption = item
                // Only ToggleOption items are updated. Play/pause is enabled while playing; undo
                // and redo follow the history at this panel's level; any other toggle is set to
                // enabled.
                toggleOption.isEnabled = when (toggleOption.id) {
                    OPTION_PLAY_PAUSE -> videoState.isPlaying
                    OPTION_UNDO -> historyState.hasUndoState(
                        historyLevel
                    )
                    OPTION_REDO -> historyState.hasRedoState(
                        historyLevel
                    )
                    else -> true
                }
                quickListAdapter.invalidateItem(toggleOption)
            }
        }
    }

    /**
     * Handles play state changes from any source, not only the quick list button.
     */
    @OnEvent("VideoState.VIDEO_START", "VideoState.VIDEO_STOP")
    fun onPlayStateChanged() {
        trimView?.setControlsEnabled(!videoState.isPlaying)
    }

    @OnEvent(
        doInitCall = false,
        ignoreReverts = true,
        triggerDelay = 100,
        value = [
            "SpriteLayer.START_TIME", "SpriteLayer.END_TIME",
            "TrimSettings.START_TIME", "TrimSettings.END_TIME",
            "VideoCompositionSettings.VIDEO_START_TIME", "VideoCompositionSettings.VIDEO_LIST_CHANGED",
        ]
    )
    /**
     * Each timing change saves a local state, which gives the quick list's undo and redo steps to
     * move through.
     */
    fun onSettingsChangedEvents() {
        saveLocalState()
    }

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        // Sets the slider's advancedInformationMode default to true.
        trimView = view.findViewById<TrimSpriteSlider?>(R.id.trimSlider)?.also { slider ->
            slider.themeReader.setDefaultValue(
                    ly.img.android.pesdk.ui.video_trim.R.styleable.TrimSlider_advancedInformationMode,
                    true
            )
        }
    }

    /**
     * Undo and redo in this panel track LayerListSettings only.
     */
    override fun getHistorySettings() = arrayOf(LayerListSettings::class.java)

    /**
     * This level is the one onMenuChanged passes to hasUndoState and hasRedoState.
     */
    override fun getHistoryLevel() = -2

    companion object {
        private val LAYOUT = R.layout.brivatix_panel_tool_sprite_duration

        const val TOOL_ID = "brivatix_tool_sprite_duration"
        /**
         * These ids must match the items built in UiConfigSpriteDuration and the ids checked by
         * the click handler and onMenuChanged.
         */
        const val OPTION_PLAY_PAUSE = 0
        const val OPTION_UNDO = 1
        const val OPTION_REDO = 2
    }
}

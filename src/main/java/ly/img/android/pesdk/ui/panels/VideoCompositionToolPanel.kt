/*
 * Tool panel for video composition: it runs play/pause, undo and redo quick options, a trim slider
 * and time labels, and shows or hides itself with animations. State objects are fetched once from
 * the StateHandler. The @OnEvent methods react to state events: trim or composition changes save a
 * local history entry, history and playback events refresh the toggle states, and
 * presentation-time events rewrite the time labels. preAttach binds the time views and slider, and
 * onAttached builds the quick option adapter. onMenuChanged and updateTimeViews use these bound
 * views and the option list, and they skip their work while those are still null.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.MainThread
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.video_composition.R
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews
import kotlin.math.floor

open class VideoCompositionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

  private val videoComposition: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
  private val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
  private val videoState: VideoState = stateHandler[VideoState::class]
  private val loadState: LoadState = stateHandler[LoadState::class]
  private val uiConfig: UiConfigComposition = stateHandler[UiConfigComposition::class]

  /**
   * Null until onAttached finds the quick option list view, and stays null if the layout has none.
   */
  private var quickOptionList: ArrayList<OptionItem>? = null
  private var quickListAdapter: DataSourceListAdapter? = null
  private var trimView: TrimSlider? = null

  private var visibilityAnimationSet: Animator? = null

  override fun canDetach(): Boolean {
    videoComposition.acquirePartListReadLock()
    try {
      // Detaching is allowed when the composition has at least one video or the loaded source is
      // not EMPTY. A null videoSource also counts, because null is not equal to EMPTY. The read
      // lock is released in finally even if the check throws.
      return videoComposition.videos.isNotEmpty() || loadState.videoSource?.sourceType != VideoSource.SOURCE_TYPE.EMPTY
    } finally {
      videoComposition.releasePartListReadLock()
    }
  }

  /**
   * Fades out and slides the panel down by its own height over 600 ms, the mirror of
   * createShowAnimator.
   */
  override fun createExitAnimator(panelView: View): Animator = AnimatorSet().also {
    it.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
    )
    it.addListener(SetHardwareAnimatedViews(panelView))
    it.duration = 600
  }

  /**
   * Fires 100 ms after a trim or composition change, skips changes caused by undo or redo and
   * skips the initial call, so only user edits become history entries.
   */
  @OnEvent(
    doInitCall = false,
    triggerDelay = 100,
    ignoreReverts = true,
    value = [
      "TrimSettings.START_TIME",
      "TrimSettings.END_TIME",
      "VideoCompositionSettings.VIDEO_START_TIME",
      "VideoCompositionSettings.VIDEO_LIST_CHANGED"
    ]
  )
  open fun createHistoryEntry() {
    this.saveLocalState()
  }

  open fun createQuickOptionList(): ArrayList<OptionItem> = uiConfig.quickOptionList

  override fun createShowAnimator(panelView: View): Animator {
    val menu = stateHandler[UiStateMenu::class]
    return AnimatorSet().also {
      it.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
      )
      it.addListener(SetHardwareAnimatedViews(panelView))
      // When this panel is the only tool, it appears at once with no animation. Otherwise the show
      // animation runs for 300 ms.
      it.duration = if (menu.singleToolId == TOOL_ID) 0 else 300
    }

  }

  final override fun feature() = Feature.COMPOSITION

  override fun getHistorySettings() = null

  override fun getLayoutResource() = LAYOUT

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    panelView.findViewById<HorizontalListView?>(R.id.quickOptionList)?.let { quickList ->
      quickOptionList = createQuickOptionList()
      quickListAdapter = DataSourceListAdapter().also {
        it.setData(quickOptionList)
        it.setOnItemClickListener { dsi: DataSourceInterface ->
          when ((dsi as? OptionItem)?.id ?: -1) {
            OPTION_PLAY_PAUSE -> {
              if (videoState.isPlaying) {
                videoState.stopVideo()
              } else {
                videoState.startVideo()
              }
            }
            OPTION_UNDO -> {
              undoLocalState()
            }
            OPTION_REDO -> {
              redoLocalState()
            }
          }
        }
        quickList.adapter = it
      }
    }
  }

  override fun onDetachPrevented(canCancel: Boolean?) {
    super.onDetachPrevented(canCancel)
    stateHandler[UiStateMenu::class].notifyCloseClicked()
  }

  @MainThread
  @OnEvent(
    value = [
      "HistoryState.UNDO", "HistoryState.REDO", "HistoryState.HISTORY_CREATED",
      "TrimSettings.MUTE_STATE", "VideoState.VIDEO_START", "VideoState.VIDEO_STOP"
    ]
  )
  /**
   * Marks each toggle as enabled when its condition holds: play/pause while playing, undo or redo
   * when history at this panel's level has that state. Other toggle ids are always disabled. Each
   * toggle is then invalidated so the list redraws it.
   */
  open fun onMenuChanged(historyState: HistoryState) {
    quickOptionList?.forEach { item ->
      if (item is ToggleOption) {
        item.isEnabled =
          (
            item.id == OPTION_PLAY_PAUSE && videoState.isPlaying ||
              item.id == OPTION_UNDO && historyState.hasUndoState(historyLevel) ||
              (
                item.id == OPTION_REDO && historyState.hasRedoState(
                    historyLevel
                  )
                )
            )

        quickListAdapter?.invalidateItem(item)
      }
    }
  }

  @MainThread
  @OnEvent(
    ignoreReverts = true,
    doInitCall = false,
    value = ["UiStateMenu.TOOL_STACK_CHANGED"]
  )
  fun onUpdateVisibility(menu: UiStateMenu) {
    // Does nothing before the panel view exists.
    val view = toolView ?: return
    // Cancels any running show or exit animation first, so two animators never animate alpha and
    // translationY at the same time.
    visibilityAnimationSet?.cancel()
    visibilityAnimationSet = if (menu.getCurrentTool() == this) {
      createShowAnimator(view)
    } else {
      createExitAnimator(view)
    }
    visibilityAnimationSet?.start()
  }

  private var durationTextView: TextView? = null
  private var currentTimeTextView: TextView? = null

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    durationTextView = view.findViewById(ly.img.android.pesdk.ui.video_trim.R.id.duration)
    currentTimeTextView = view.findViewById(ly.img.android.pesdk.ui.video_trim.R.id.currentTime)
    // Switches the slider's advancedInformationMode to true by default, unless the theme sets it.
    trimView = view.findViewById<TrimSlider?>(R.id.trimSlider)?.also {
      it.themeReader.setDefaultValue(ly.img.android.pesdk.ui.video_trim.R.styleable.TrimSlider_advancedInformationMode, true)
    }
  }

  @MainThread
  @OnEvent(value = ["VideoState.PRESENTATION_TIME", "TrimSettings.START_TIME", "TrimSettings.END_TIME"])
  open fun updateTimeViews() {
    // Negative presentation times are clamped to 0.
    val currentTime = (videoState.resultFramePresentationTimeInNano).butMin(0L)
    // An end time below zero means no end trim, so the video duration is used. For example, a 10 s
    // video with start 3 s and end -1 gives 7 s, and the result is clamped to at least 0.
    val trimDuration = (
      ((if (trimSettings.endTimeInNanoseconds < 0) videoState.durationInNano else trimSettings.endTimeInNanoseconds) - trimSettings.startTimeInNanoseconds)
      )
      .butMin(0L)

    currentTimeTextView?.let { view ->
      (currentTime / 1E9).toLong().toFloat().let {
        val minutes = floor(it / 60f).toLong()
        view.text = view.resources.getString(ly.img.android.pesdk.ui.video_trim.R.string.vesdk_trim_current_time, minutes, (it - minutes * 60f).toLong())
      }
    }
    durationTextView?.let { view ->
      (trimDuration / 1E9).toLong().toFloat().let {
        val minutes = floor(it / 60f).toLong()
        view.text = view.resources.getString(ly.img.android.pesdk.ui.video_trim.R.string.vesdk_trim_duration, minutes, (it - minutes * 60f).toLong())
      }
    }
  }

  /**
   * History level 1 is the level that undoLocalState, redoLocalState and the
   * hasUndoState/hasRedoState checks use.
   */
  override fun getHistoryLevel() = 1
  override fun isCancelable() = false

  /**
   * Left empty, so the base class's detach handling does not run for this panel.
   */
  override fun onDetached() {}

  companion object {
    /**
     * Public, unlike the undo and redo ids, so code outside this class can refer to the play/pause
     * option.
     */
    const val OPTION_PLAY_PAUSE = 0
    private const val OPTION_UNDO = 1
    private const val OPTION_REDO = 2
    private val LAYOUT = R.layout.brivatix_panel_tool_video_composition

    /**
     * ToolId for [VideoCompositionToolPanel].
     */
    const val TOOL_ID = "brivatix_tool_composition"
  }

}

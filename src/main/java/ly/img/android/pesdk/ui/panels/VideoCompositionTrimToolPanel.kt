/*
 * Runs the bottom tool panel for trimming the composition part that VideoState holds as selected.
 * preAttach finds the views and hands that part to the trim slider. onAttached builds the quick
 * option list, whose clicks play, pause or delete the part. Event handlers then refresh the toggle
 * states and the time labels on the main thread, reading the settings objects fetched once from
 * the StateHandler. onDetach clears the selection, which stops later time updates from doing
 * anything.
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
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.video_composition.R
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews

open class VideoCompositionTrimToolPanel @Keep constructor(stateHandler: StateHandler) :
  AbstractToolPanel(stateHandler) {

  /**
   * Each state object is looked up once at construction and read or changed directly by the
   * handlers below.
   */
  private val videoComposition = stateHandler[VideoCompositionSettings::class.java]
  private val trimSettings = stateHandler[TrimSettings::class.java]
  private val videoState = stateHandler[VideoState::class.java]
  private val menuState = stateHandler[UiStateMenu::class.java]
  private val uiConfig = stateHandler[UiConfigComposition::class.java]

  /**
   * These view references are nullable because findViewById may find nothing, so every use goes
   * through a safe call.
   */
  private var currentTimeTextView: TextView? = null
  private var durationTextView: TextView? = null
  private var trimSliderView: TrimSlider? = null

  private lateinit var quickListAdapter: DataSourceListAdapter
  private lateinit var quickOptionList: ArrayList<OptionItem>

  companion object {
    const val TOOL_ID = "brivatix_tool_composition_trim"
    private val LAYOUT = R.layout.brivatix_panel_tool_video_composition_trim

    // These values are compared against OptionItem.id in the click handler and in the toggle
    // refresh.
    const val OPTION_PLAY_PAUSE = 2
    const val OPTION_DELETE = 3
  }


  /**
   * Fades in and slides up from a distance of one panel height over 300 ms; if the view has not
   * been laid out yet, its height is 0 and only the fade shows.
   */
  override fun createShowAnimator(panelView: View): Animator {
    return AnimatorSet()
        .apply {
          playTogether(
              ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
              ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
          )
          addListener(SetHardwareAnimatedViews(panelView))
          duration = 300
        }
  }

  /**
   * Mirrors the show animation in reverse, running at twice its length (600 ms).
   */
  override fun createExitAnimator(panelView: View): Animator {
    return AnimatorSet()
        .apply {
          playTogether(
              ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
              ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
          )
          addListener(SetHardwareAnimatedViews(panelView))
          duration = 600
        }
  }

  override fun getLayoutResource() = LAYOUT

  override fun isCancelable() = false

  //region QuickOptions
  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    // Init QuickOptionList
    val quickOptionListView = panelView.findViewById<HorizontalListView>(R.id.quickOptionList)
    if (quickOptionListView != null) {
      quickListAdapter = DataSourceListAdapter()
      quickOptionList = createQuickOptionList()
      quickListAdapter.data = quickOptionList
      quickListAdapter.setOnItemClickListener {
        // A click on anything that is not an OptionItem maps to -1, which matches no branch and is
        // ignored.
        when ((it as? OptionItem)?.id ?: -1) {
          OPTION_DELETE -> {
            // Removes whichever part is selected at the moment of the click, and only then signals
            // accept to the menu state.
            videoComposition.removeCompositionPart(videoState.selectedPart)
            menuState.notifyAcceptClicked()
          }
          OPTION_PLAY_PAUSE -> {
            if (videoState.isPlaying) {
              videoState.stopVideo()
            } else {
              videoState.startVideo()
            }
          }
        }
      }
      quickOptionListView.adapter = quickListAdapter
    }
  }

  /**
   * Does nothing here; this panel's cleanup is done in onDetach.
   */
  override fun onDetached() {}

  override fun onDetach() {
    // Clearing the selection before the base detach makes any later updateTimeViews call return
    // early.
    videoState.selectedPart = null
    super.onDetach()
  }

  @OnEvent(
      "HistoryState.UNDO",
      "HistoryState.REDO",
      "HistoryState.HISTORY_CREATED",
      "TrimSettings.MUTE_STATE",

      "VideoState.VIDEO_START",
      "VideoState.VIDEO_STOP"
  )
  @MainThread
  open fun onMenuChanged(historyState: HistoryState) {
    for (item in quickOptionList) {
      if (item !is ToggleOption) continue

      // Every toggle is recomputed on each event: the play/pause toggle is enabled only while the
      // video plays, and any other toggle is set to disabled.
      item.isEnabled = item.id == OPTION_PLAY_PAUSE && videoState.isPlaying
      quickListAdapter.invalidateItem(item)
    }
  }

  /**
   * Open so subclasses can supply other options; by default the list comes from the composition UI
   * config.
   */
  open fun createQuickOptionList(): ArrayList<OptionItem> = uiConfig.quickOptionListTrimView
  //endregion

  override fun getHistorySettings(): Array<Class<out Settings<*>>> = emptyArray()

  /**
   * Final, so subclasses cannot report a feature other than TRIM.
   */
  final override fun feature() = Feature.TRIM

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)

    // The slider's advanced information mode is given a default of true before the slider receives
    // its video.
    trimSliderView = view.findViewById<TrimSlider?>(R.id.trimSlider).apply {
      this?.themeReader?.setDefaultValue(
          ly.img.android.pesdk.ui.video_trim.R.styleable.TrimSlider_advancedInformationMode,
          true
      )
    }
    // The slider gets whatever part is selected at preAttach time; it is not given a new part if
    // the selection changes later.
    trimSliderView?.setSelectedVideo(videoState.selectedPart)

    durationTextView = view.findViewById(ly.img.android.pesdk.ui.video_trim.R.id.duration)
    currentTimeTextView = view.findViewById(ly.img.android.pesdk.ui.video_trim.R.id.currentTime)
  }


  @OnEvent(
      "VideoState.PRESENTATION_TIME",
      "TrimSettings.START_TIME",
      "TrimSettings.END_TIME"
  )
  @MainThread
  open fun updateTimeViews() {
    val selectedPart = videoState.selectedPart ?: return
    // Current time is measured from the selected part's global start, while duration runs from the
    // part's global start to the part's global end.
    val currentTimeInNano = selectedPart.getInternalPresentationTimeInNano(videoState.framePresentationTimeInNano) - selectedPart.globalStartInNano
    val durationInNano = selectedPart.globalEndInNano - selectedPart.globalStartInNano

    currentTimeTextView?.let { textView ->
      // Update string
      val currentTimeInSeconds = (currentTimeInNano.butMin(0) / 1e9).toLong().toFloat()
      val minutes = Math.floor(currentTimeInSeconds / 60.0).toLong()
      val seconds = (currentTimeInSeconds - (minutes * 60)).toLong()

      textView.text =
          textView.resources.getString(ly.img.android.pesdk.ui.video_trim.R.string.vesdk_trim_current_time, minutes, seconds)
    }

    durationTextView?.let { textView ->
      // Update string
      val durationInSeconds = (durationInNano.butMin(0) / 1e9).toLong().toFloat()
      val minutes = Math.floor(durationInSeconds / 60.0).toLong()
      val seconds = (durationInSeconds - (minutes * 60)).toLong()

      textView.text =
          textView.resources.getString(ly.img.android.pesdk.ui.video_trim.R.string.vesdk_trim_duration, minutes, seconds)
    }
  }

}

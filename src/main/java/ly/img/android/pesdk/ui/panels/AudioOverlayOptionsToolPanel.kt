/*
 * Runs the audio-overlay options panel: a quick-option list plays or pauses the video or removes
 * the overlay, a title shows the overlay's title and artist, and a slider balances video against
 * overlay level. preAttach binds the title and slider, then onAttached fills the option list and
 * opens the audio gallery sub-tool when no overlay is set. Events keep the toggle, the title and
 * the panel's visibility in step. Changes go straight into AudioOverlaySettings.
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
import androidx.annotation.WorkerThread

import ly.img.android.Feature
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.audio_composition.R
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews
import ly.img.android.pesdk.utils.ThreadUtils

open class AudioOverlayOptionsToolPanel @Keep constructor(stateHandler: StateHandler) :
  AbstractToolPanel(stateHandler) {

  private var titleTextView: TextView? = null
  private var seekBar: SeekSlider? = null

  private val videoComposition: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
  private val audioComposition: AudioOverlaySettings = stateHandler[AudioOverlaySettings::class]
  private val videoState: VideoState = stateHandler[VideoState::class]
  private val menuState: UiStateMenu = stateHandler[UiStateMenu::class]
  private val loadState: LoadState = stateHandler[LoadState::class]
  private val uiConfig = stateHandler[UiConfigAudio::class]

  private var quickListAdapter: DataSourceListAdapter = DataSourceListAdapter()

  override fun getLayoutResource(): Int = LAYOUT

  /**
   * Detaching is allowed when the composition holds videos or the loaded source is not EMPTY. A
   * null videoSource also allows it, since null != EMPTY is true. The read lock is released in
   * finally, so a throw cannot leave it held.
   */
  override fun canDetach(): Boolean {
    videoComposition.acquirePartListReadLock()
    return try {
      (videoComposition.videos.isNotEmpty()
        || loadState.videoSource?.sourceType != VideoSource.SOURCE_TYPE.EMPTY)
    } finally {
      videoComposition.releasePartListReadLock()
    }
  }

  final override fun feature(): Feature = Feature.AUDIO

  // region Animation
  private var visibilityAnimationSet: Animator? = null

  // Animated transition when entering and leaving
  override fun createExitAnimator(view: View): Animator {
    // Fades from the current alpha, not from 1, so an exit that interrupts a show starts where the
    // view is. It also slides down by the view's full height over 600 ms.
    return AnimatorSet().apply {
      playTogether(
        ObjectAnimator.ofFloat(view, "alpha", view.alpha, 0f),
        ObjectAnimator.ofFloat(view, "translationY", 0f, view.height.toFloat())
      )
      addListener(SetHardwareAnimatedViews(view))
      duration = 600
    }
  }

  // Animated transition when entering and leaving
  override fun createShowAnimator(panelView: View): Animator {
    // With no overlay selected the panel is set to GONE, so the show animation runs on a hidden
    // view.
    panelView.visibility = if (audioComposition.audioOverlay != null) View.VISIBLE else View.GONE

    return AnimatorSet().apply {
      playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
      )
      addListener(SetHardwareAnimatedViews(panelView))
      duration = 300
    }
  }
  // endregion Animation

  // region Options
  private var quickOptionList: ArrayList<OptionItem>? = null

  /**
   * Create Quick options
   */
  open fun createQuickOptionList(): ArrayList<OptionItem> {
    return uiConfig.quickOptionList
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    // Quick options
    panelView.findViewById<HorizontalListView>(R.id.quickOptionList)?.also { listView ->
      val list = createQuickOptionList()
      // Kept so that onMenuChanged can update the toggle items later.
      quickOptionList = list
      quickListAdapter.setData(list)
      quickListAdapter.setOnItemClickListener { dsi ->
        when ((dsi as? OptionItem)?.id) {
          // Matches OPTION_DELETE: the overlay is cleared, its start is reset to 0 and its level
          // to 0 (equal balance), and the main menu opens.
          1 -> {
            audioComposition.audioOverlay = null
            audioComposition.startInNanoseconds = 0
            audioComposition.audioLevel = 0f
            menuState.openMainMenu()
          }
          // Matches OPTION_PLAY_PAUSE and toggles playback. The VIDEO_START or VIDEO_STOP event
          // then refreshes the toggle in onMenuChanged.
          0 -> if (videoState.isPlaying) {
            videoState.stopVideo()
          } else {
            videoState.startVideo()
          }
        }
      }
      listView.adapter = quickListAdapter
    }

    // Without an overlay there is nothing to edit, so the gallery sub-tool opens to pick one.
    if (audioComposition.audioOverlay == null) {
      menuState.openSubTool("brivatix_tool_audio_gallery")
    }
  }

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    titleTextView = view.findViewById(R.id.title)
    titleTextView?.text = ""
    onOverlayAudioChange()

    // Seek bar
    seekBar = view.findViewById<SeekSlider>(R.id.seekBar)
      ?.also {
        // The label depends only on the sign: 0 gives the equal-level text, -0.4 the video-level
        // text, and 0.7 the overlay-level text.
        it.toolTipLabelMaker = { value ->
          when {
            value == 0f -> view.resources.getString(R.string.vesdk_audio_composition_equal_level)
            value < 0f -> view.resources.getString(R.string.vesdk_audio_composition_video_level)
            else -> view.resources.getString(R.string.vesdk_audio_composition_overlay_level)
          }
        }
      }
      ?.also {
        // The range is -1..1, with snap and neutral point at 0 to match the label's sign rule.
        it.setMin(-1f)
        it.setMax(1f)
        it.snapValue = 0f
        it.neutralStartPoint = 0f
        it.value = audioComposition.audioLevel

        it.setOnSeekBarChangeListener(object : SeekSlider.OnSeekBarChangeListener {
          override fun onOnSeekBarValueChange(v: SeekSlider, value: Float) {
            // The level is written on every change, not only on release.
            audioComposition.audioLevel = value
          }

          override fun onOnSeekBarThumbLeaved(v: SeekSlider, value: Float) {
          }
        })
      }
  }

  @MainThread
  @OnEvent(
    "HistoryState.UNDO",
    "HistoryState.REDO",
    "HistoryState.HISTORY_CREATED",
    "TrimSettings.MUTE_STATE",
    "VideoState.VIDEO_START",
    "VideoState.VIDEO_STOP"
  )
  open fun onMenuChanged(historyState: HistoryState) {
    quickOptionList?.also { list ->
      list.forEach {
        if (it is ToggleOption) {
          // Only the play/pause toggle can be on, and only while the video plays. Every other
          // ToggleOption is set off.
          it.isEnabled = it.id == OPTION_PLAY_PAUSE && videoState.isPlaying
          quickListAdapter.invalidateItem(it)
        }
      }
    }
  }

  /**
   * Title and artist are fetched on the calling thread, and empty strings count as missing. The
   * text is then set on the main thread: both present gives the formatted string, one gives that
   * one alone, and none gives null.
   */
  @WorkerThread
  @OnEvent(doInitCall = false, value = ["AudioOverlaySettings.AUDIO_OVERLAY_SELECTED"])
  fun onOverlayAudioChange() {
    titleTextView?.also { textView ->
      val audioOverlay = audioComposition.audioOverlay
      val title = audioOverlay?.fetchTitle()?.takeIf { it.isNotEmpty() }
      val artist = audioOverlay?.fetchArtist()?.takeIf { it.isNotEmpty() }

      object : ThreadUtils.MainThreadRunnable() {
        @MainThread
        override fun run() {
          if (title != null && artist != null) {
            textView.text = textView.resources.getString(R.string.vesdk_audio_composition_title, title, artist)
          } else {
            textView.text = title ?: artist
          }
        }
      }.invoke()
    }
  }

  /**
   * On [UiStateMenu] change
   *
   * @param menu the [UiStateMenu] that has changed it state
   */
  @MainThread
  @OnEvent(
    "UiStateMenu.TOOL_STACK_CHANGED",
    "AudioOverlaySettings.AUDIO_OVERLAY_SELECTED",
    doInitCall = false,
    ignoreReverts = true
  )
  fun onUpdateVisibility(menu: UiStateMenu) {
    toolView?.also { view ->
      // stop old animation
      visibilityAnimationSet?.cancel()

      // The previous animation is cancelled first, so show and exit never run at once on this
      // view. The panel shows when it is the current tool and exits otherwise.
      visibilityAnimationSet = if (menu.currentTool == this) {
        createShowAnimator(view)
      } else {
        createExitAnimator(view)
      }.apply { start() }
    }
  }

  override fun onDetachPrevented(prevented: Boolean?) {
    super.onDetachPrevented(prevented)
    stateHandler[UiStateMenu::class].notifyCloseClicked()
  }

  override fun getHistorySettings(): Array<Class<out Settings<*>>> {
    return arrayOf()
  }

  override fun onDetached() {
  }

  override fun isCancelable(): Boolean = false

  companion object {
    const val TOOL_ID = "brivatix_tool_audio_overlay_options"
    private val LAYOUT = R.layout.brivatix_panel_tool_audio_composition

    const val OPTION_PLAY_PAUSE = 0
    const val OPTION_DELETE = 1
  }
}

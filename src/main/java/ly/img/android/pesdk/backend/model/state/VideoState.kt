package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.model.CompositionPart
import ly.img.android.pesdk.backend.model.CompositionPartUpdateListener
import ly.img.android.pesdk.backend.model.state.manager.BrivatixState
import ly.img.android.pesdk.utils.ImpulseNanosecondClock

open class VideoState : BrivatixState(), CompositionPartUpdateListener  {
  @BrivatixEvents
  object Event {
    /** The event which indicate that the video is ready to play and should be shown.  */
    const val VIDEO_READY = "VideoState.VIDEO_READY"

    /** A video should be played.  */
    const val VIDEO_START = "VideoState.VIDEO_START"

    /** A video should stop.  */
    const val VIDEO_STOP = "VideoState.VIDEO_STOP"

    /** The selected composition part has changed.  */
    const val VIDEO_SELECTED = "VideoState.VIDEO_SELECTED"

    /** This event shows a broken VideoSource.  */
    const val VIDEO_BROKEN = "VideoState.VIDEO_BROKEN"

    /** This event shows a broken source VideoSource.  */
    const val SOURCE_VIDEO_BROKEN = "VideoState.SOURCE_VIDEO_BROKEN"

    /**
     * This event shows that [VideoState.resultFramePresentationTimeInNano]
     * has been changed.
     */
    const val PRESENTATION_TIME = "VideoState.PRESENTATION_TIME"

    /** This event should notify that the video want a new video frame.  */
    const val REQUEST_NEXT_FRAME = "VideoState.REQUEST_NEXT_FRAME"

    /** A Seek should start.  */
    const val SEEK_START = "VideoState.SEEK_START"

    /** A Seek should stop.  */
    const val SEEK_STOP = "VideoState.SEEK_STOP"

    /** The video source should seek to a specific time.  */
    const val REQUEST_SEEK = "VideoState.REQUEST_SEEK"

    @Suppress("unused")
    private const val CLASS = "VideoState"
  }

  private val loadState by lazy {
    getStateModel(LoadState::class.java)
  }
  private val trimSettings by lazy {
    getStateModel(TrimSettings::class.java)
  }

  private val previewPlayTimer = ImpulseNanosecondClock()
  private var minTimeInNano = 0L
  private var maxTimeInNano = 0L

  /**
   * Disables the temporary set time range.
   * Loads the start and end time from [TrimSettings]
   */
  private fun disableTemporaryRange() {
    minTimeInNano = 0L
    // -1 means no temporary range. onVideoTrimLengthChanges only applies the trim range while
    // maxTimeInNano is <= 0, so trim edits don't override a selected part's range.
    maxTimeInNano = -1
    previewPlayTimer.setRange(trimSettings.startTimeInNanoseconds, trimSettings.endTimeInNanoseconds)
  }

  /** Define the min and max time for the preview play timer  */
  private fun enableTemporaryRange(minTimeInNano: Long, maxTimeInNano: Long) {
    this.minTimeInNano = minTimeInNano
    this.maxTimeInNano = maxTimeInNano
    previewPlayTimer.setRange(minTimeInNano, maxTimeInNano)
  }

  var videoNotReady = true
    private set

  private var playing = true

  var inSeekMode = false
    private set

  /**
   * True: Video is in seek mode and all modification its changes of [TrimSettings] are allowed
   * False: Video is in simple seek mode
   */
  var inTrimMode = false
    private  set

  private fun updatePreviewPlayTimerState() {
    // The timer runs only while playing, not waiting for audio and not seeking. Any one of these
    // pauses it.
    if (isPlaying && !inSeekMode) {
      previewPlayTimer.start()
    } else {
      previewPlayTimer.pause()
    }
  }

  /** True: a video is loading data for seeking forward  */
  @Volatile var hasNextFrame = true
  /**
   * Re-evaluates the timer on every change, so the preview clock halts while audio is buffering
   * and resumes once it is filled.
   */
  var waitForAudioBuffer: Boolean = false
    set(value) {
      field = value
      updatePreviewPlayTimerState()
    }

  /**
   * this time is relative to the [TrimSettings.getStartTimeInNanoseconds]
   * So its range starts with 0
   */
  var resultFramePresentationTimeInNano = 0L
    set(videoPresentationTimeInNano) {
      // PRESENTATION_TIME is dispatched only on a real change. Setting the same value again is
      // silent.
      if (field != videoPresentationTimeInNano) {
        field = videoPresentationTimeInNano
        dispatchEvent(VideoState.Event.PRESENTATION_TIME)
      }
    }

  /**
   * The [resultFramePresentationTimeInNano] offset by [TrimSettings.getStartTimeInNanoseconds]
   */
  val framePresentationTimeInNano: Long
    get() = trimSettings.startTimeInNanoseconds + resultFramePresentationTimeInNano

  /**
   * Sets the preview play time and starts or pauses the preview timer at that time.
   */
  @JvmOverloads
  fun updatePreviewTime(timeInNano: Long, playTime: Boolean = isPlaying) {
    if (playTime) {
      previewPlayTimer.start(timeInNano)
    } else {
      previewPlayTimer.pause(timeInNano)
    }
  }

  open fun startVideo() {
    playing = true
    updatePreviewPlayTimerState()
    dispatchEvent(Event.VIDEO_START)
  }


  var selectedPart: CompositionPart? = null
    set(newSelectedPart) {
      // A different part replaces the old one, which stops sending trim updates before the new
      // one is registered. Setting the same part again keeps its listener.
      if (field != newSelectedPart) {
        field?.removeListener(this)
        field = newSelectedPart

        newSelectedPart?.let {
          it.addListener(this)
          // Narrows the timer range to the new part's global start and end before the timer is
          // repositioned.
          onCompositionPartTrimUpdated(it)
          if (previewPlayTimer.running) {
            previewPlayTimer.update(0)
          } else {
            previewPlayTimer.update(it.globalStartInNano)
          }
        } ?: run {
          // With no part selected, the timer falls back to the full trim range.
          disableTemporaryRange()
          previewPlayTimer.update(0)
        }
        dispatchEvent(Event.VIDEO_SELECTED)
      }
    }


  /**
   * -1 until the first seek. Every assignment moves the timer and requests a seek, even when the
   * value is unchanged.
   */
  var seekTimeInNano: Long = -1
    set(value) {
      field = value
      previewPlayTimer.update(value)
      dispatchEvent(Event.REQUEST_SEEK)
    }

  var seekTimeInNanoseconds: Long
    get() = seekTimeInNano
    set(value) {
      seekTimeInNano = value
    }

  /**
   * A video waiting for its audio buffer counts as not playing.
   */
  val isPlaying get() = playing && !waitForAudioBuffer


  /** Same as [framePresentationTimeInNano].  */
  val presentationTimeInNanoseconds: Long
    get() = framePresentationTimeInNano

  /** Default -1 */
  var durationInNano: Long = -1L
    get() {
      // -1 means unknown. Without a source or format info the value stays -1 and is fetched again
      // on the next read.
      if (field == -1L) {
        loadState.videoSource?.fetchFormatInfo()?.let {
          field = it.durationInNano
        }
      }

      return field
    }

  /** Default -1 */
  val durationInNanoseconds: Long
    get() = durationInNano

  val previewPlayTimeInNano: Long
    get() = previewPlayTimer.time

  @JvmOverloads
  open fun startSeek(stopVideo: Boolean = true, inTrimMode: Boolean = false) {
    // With stopVideo false only the timer pauses and isPlaying stays true, so stopSeek resumes
    // playback.
    if (isPlaying) {
      if (stopVideo) {
        this.stopVideo()
      } else {
        previewPlayTimer.pause()
      }
    }
    this.inTrimMode = inTrimMode
    inSeekMode = true
    dispatchEvent(Event.SEEK_START)
  }

  open fun stopSeek() {
    this.inTrimMode = false
    inSeekMode = false
    updatePreviewPlayTimerState()
    dispatchEvent(Event.SEEK_STOP)
  }

  open fun stopVideo() {
    playing = false
    updatePreviewPlayTimerState()
    dispatchEvent(Event.VIDEO_STOP)
  }

  /**
   * Notifies that the video of a composition part is broken.
   *
   * @param video the part whose video is broken
   */
  fun notifyVideoIsBroken(video: CompositionPart) {
    // A broken part that is the loaded source also marks decoding as unsupported.
    if (loadState.videoSource == video.videoSource) {
      loadState.notifyVideoDecodingIsUnsupported()
      dispatchEvent(Event.SOURCE_VIDEO_BROKEN)
    } else {
      dispatchEvent(Event.VIDEO_BROKEN)
    }
  }

  /** Notifies the state that the video is ready to play.  */
  fun notifyVideoIsReadyToPlay() {
    // The timer resets to 0 only on the first ready notice. Later notices just re-dispatch
    // VIDEO_READY.
    if (videoNotReady) {
      updatePreviewTime(0)
      videoNotReady = false
    }
    dispatchEvent(Event.VIDEO_READY)
  }

  open fun wantNextFrame() {
    dispatchEvent(Event.REQUEST_NEXT_FRAME)
  }

  override fun onCompositionPartTrimUpdated(part: CompositionPart) {
    // Uses the current selection, not the passed part. Updates arriving with nothing selected are
    // ignored.
    val selectedPart = this.selectedPart ?: return
    this.enableTemporaryRange(selectedPart.globalStartInNano, selectedPart.globalEndInNano)
  }

  @OnEvent(LoadSettings.Event.SOURCE)
  fun onSourceChanged() {
    // Resets the cached duration so the next read queries the new source.
    durationInNano = -1L
    selectedPart = null
  }

  @OnEvent(EditorSaveState.Event.EXPORT_START)
  fun onStartExport() {
    updatePreviewTime(0)
    hasNextFrame = true
    resultFramePresentationTimeInNano = 0
  }

  @OnEvent(
    TrimSettings.Event.START_TIME, TrimSettings.Event.END_TIME, TrimSettings.Event.MIN_TIME,
    TrimSettings.Event.MAX_TIME, LoadState.Event.SOURCE_INFO
  )
  fun onVideoTrimLengthChanges() {
    if (maxTimeInNano <= 0) {
      previewPlayTimer.setRange(trimSettings.startTimeInNanoseconds, trimSettings.endTimeInNanoseconds)
    }
  }
}

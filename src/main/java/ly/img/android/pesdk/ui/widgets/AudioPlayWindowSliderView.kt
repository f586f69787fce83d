/*
 * Draws the selected audio overlay as a row of vertical amplitude lines behind a centered
 * selection window, and lets the user drag the waveform sideways to change the overlay's start
 * time. Setting audioSource creates a PCMAudioData and starts updateWaveForm on a worker, which
 * fills wavesCache and maxSampleLoudness and asks for a redraw about every 100 ms. onDraw and the
 * touch handling share one time-to-pixel mapping, built from startOffsetInPixel and
 * nanosecondsPerPixel. A touch-down starts a video seek and a snap mapping, each move updates the
 * start time and its tooltip, and the release seeks the video back to the trim start.
 */
package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.annotation.WorkerThread

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock
import kotlin.math.absoluteValue
import kotlin.math.roundToInt
import kotlin.math.roundToLong

import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.views.abstracts.BrivaTixUIView
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.audio_composition.R
import ly.img.android.pesdk.utils.PCMAudioData
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent
import ly.img.android.pesdk.utils.VectorUtils
import ly.img.android.pesdk.utils.clamp
import ly.img.android.pesdk.utils.convert

/**
 * Displays a waveform of the selected audio file and allows the user to choose a start point.
 */
class AudioPlayWindowSliderView @JvmOverloads constructor(
  context: Context,
  attr: AttributeSet? = null,
  defStyleAttr: Int = 0) : BrivaTixUIView(context, attr, defStyleAttr) {

  /**
   * The three state models are fetched from stateHandler on first access, not in the constructor,
   * and are then cached by their lazy delegates.
   */
  private val audioOverlaySettings: AudioOverlaySettings
    get() = audioOverlaySettingsDelegate.value
  private val audioOverlaySettingsDelegate = lazy {
    stateHandler.getStateModel(AudioOverlaySettings::class.java)
  }

  private val trimSettings: TrimSettings
    get() = trimSettingsDelegate.value
  private val trimSettingsDelegate = lazy {
    stateHandler.getStateModel(TrimSettings::class.java)
  }

  private val videoState: VideoState
    get() = videoStateDelegate.value
  private val videoStateDelegate = lazy {
    stateHandler.getStateModel(VideoState::class.java)
  }

  companion object {
    private const val ONE_MILLISECONDS_IN_NANOSECONDS = 1000000
    private const val ONE_SECONDS_IN_NANOSECONDS = 1000000000

    @JvmField
    var lineColor = 0xFFFFFFFF.toInt()
    @JvmField
    var playedLineColor = 0xFF2677FD.toInt()
    @JvmField
    var outsideSelectionLineColor = 0xFF606060.toInt()

    @JvmField
    var selectionAreaSizeInPercentage = 2f / 3f
    @JvmField
    var sampleWidthInDP = 7f
    @JvmField
    var lineWidthInDP = 3f
    @JvmField
    var SNAP_RANGE_IN_DP = 10f
  }

  /**
   * For example, a 900 px wide view has a 600 px selection window.
   */
  private val audioSelectionAreaSize: Float
    get() = width * selectionAreaSizeInPercentage

  /**
   * For example, 16,666,667 ns per pixel gives about 16.67 ms per pixel.
   */
  private val millisecondsPerPixel: Float
    get() = nanosecondsPerPixel / ONE_MILLISECONDS_IN_NANOSECONDS

  private var currentToolTip: BrivaTixTooltip? = null

  private var seekStartPos: Float = 0f

  private var pcmAudioData: PCMAudioData? = null

  private var selectionBorderLeft: Bitmap? = null
  private var selectionBorderRight: Bitmap? = null

  private val borderPaint = Paint().apply {
    isFilterBitmap = true
  }

  /** Nanoseconds represented by one pixel, at least 10000. */
  internal val nanosecondsPerPixel: Float
    get() = (trimSettings.trimDurationInNanoseconds / audioSelectionAreaSize).butMin(10000f)

  /**
   * This holds one amplitude per wave sample. It is replaced with a new array rather than cleared,
   * so onDraw's local copy stays one consistent array. A size of 1 means there is no waveform yet.
   */
  private var wavesCache = ShortArray(1)
  /**
   * sourceLook serializes changes of the audio source. updateLook keeps two waveform builds from
   * running at the same time.
   */
  private var sourceLook = ReentrantLock()
  private var updateLook = ReentrantLock()

  private val updateWaveForm = object : ThreadUtils.ReplaceThreadRunnable("updateWaveForm") {
    @WorkerThread
    override fun run() {
      updateLook.withLock {
        val pcmAudioData = this@AudioPlayWindowSliderView.pcmAudioData
        // Without data, or with a video shorter than the minimal trim length, the cache is emptied
        // and the view is redrawn flat.
        if (pcmAudioData == null || audioSource == null ||
          videoState.durationInNano < trimSettings.minimalVideoLengthInNanoseconds) {
          wavesCache = ShortArray(1)
          postInvalidate()
          return@withLock
        }
        // Wait for the view to get a width, retrying a few times while it is attached.
        var retries = 10
        var viewWidth: Int
        while (true) {
          viewWidth = ThreadUtils.syncWithMainThread {
            requestLayout()
            width
          }
          if (!isAttached || viewWidth > 0) {
            break
          }
          if (retries-- <= 0) {
            break
          }
        }
        // With no width yet there is nothing to scale against. onSizeChanged starts the build
        // again once the width arrives.
        if (viewWidth <= 0) {
          wavesCache = ShortArray(1)
          return@withLock
        }

        val sourceInfo = audioSource?.fetchFormatInfo() ?: return@withLock
        val duration = sourceInfo.durationInNanoseconds.takeIf { it > 1 } ?: return@withLock
        // The duration is cut to whole seconds, so a tail shorter than one second gets no cache
        // slots.
        val secondsAmount = duration.convert(TimeUnit.NANOSECONDS, TimeUnit.SECONDS).toInt()

        // Wave samples per second, one sample per drawn line
        val waveSampleRate = (ONE_SECONDS_IN_NANOSECONDS / (nanosecondsPerPixel)) / (sampleWidthInDP * uiDensity)
        val waveSampleRateCeil = waveSampleRate.roundToInt().butMin(10)
        // The amount of wave magnitude samples for the whole source
        val lengthOfWaveSamples = (secondsAmount * waveSampleRateCeil).butMin(0)

        val waveCache = ShortArray(lengthOfWaveSamples)

        // Each readData call fills a buffer of one tenth of the wave rate, with at least 2
        // samples. At the minimum rate of 10 that is 1, raised to 2.
        val inputSamplesCount = (waveSampleRateCeil / 10).butMin(2)
        val inputFloatsBuffer = ShortArray(inputSamplesCount)

        // For example, 10 samples per second gives 1e-8 per nanosecond. This is set before the new
        // cache is published, so onDraw indexes the new array with the matching rate.
        waveSampleRatePerNanosecond = (waveSampleRateCeil.toDouble() / ONE_SECONDS_IN_NANOSECONDS)
        wavesCache = waveCache

        val startTime = SystemClock.uptimeMillis()

        val updateIntervalInMillis = 100L
        // The loudness scale restarts at its floor of 500 and only grows. onDraw divides by it, so
        // heights can shrink while the build is still running.
        maxSampleLoudness = 500
        val maxSamples = PCMAudioData.nanoTimeToSampleIndex(duration, waveSampleRateCeil)
        var count = 0L
        var nextPostUpdateTime = startTime + updateIntervalInMillis
        var writeIndex = 0
        // The loop ends only when the position returned by readData reaches maxSamples. After the
        // cache is full, reading goes on but nothing more is written.
        while (count < maxSamples) {
          count = pcmAudioData.readData(inputFloatsBuffer, count, waveSampleRateCeil, 1)

          val lastIndex = lengthOfWaveSamples - 1
          if (writeIndex < lastIndex) {
            for (x in inputFloatsBuffer) {
              val amplitude = Math.abs(x.toInt())
              if (writeIndex <= lastIndex) {
                // Stored amplitudes are at least 1
                waveCache[writeIndex] = amplitude.butMin(1).toShort()
                maxSampleLoudness = Math.max(amplitude, maxSampleLoudness)
                writeIndex++
              }
            }
          }

          // About every 100 ms, the build stops if the source was replaced (the setter swaps the
          // pcmAudioData field) or the view was detached. Otherwise it redraws the partly built
          // waveform.
          if (nextPostUpdateTime <= SystemClock.uptimeMillis()) {
            if (!pcmAudioData.equals(this@AudioPlayWindowSliderView.pcmAudioData) || !isAttached) {
              // Stop if the source changed or the view got detached.
              pcmAudioData.release()
              return@withLock
            }
            postInvalidate()
            nextPostUpdateTime = SystemClock.uptimeMillis() + updateIntervalInMillis
          }
        }
        postInvalidate()
        pcmAudioData.release()
      }
    }
  }

  /**
   * The stroke width is computed once from lineWidthInDP at construction. onDraw overwrites the
   * colour for each line.
   */
  private val linePaint = Paint().also {
    it.color = 0xFFFFFFFF.toInt()
    it.strokeCap = Paint.Cap.ROUND
    it.strokeWidth = lineWidthInDP * uiDensity
    it.isAntiAlias = true
  }

  /**
   * The border bitmaps load on a background thread, and onDraw skips them while they are null.
   * setWillNotDraw(false) is needed for onDraw to run at all.
   */
  init {
    Thread {
      selectionBorderLeft =
        ImageSource.create(R.drawable.brivatix_audio_select_left).bitmap
      selectionBorderRight =
        ImageSource.create(R.drawable.brivatix_audio_select_right).bitmap
    }.start()
    setWillNotDraw(false)
  }

  /**
   * Returns the horizontal pixel position of the audio start, relative to this view.
   * The selection area is centered, so the start moves left as the start time grows.
   */
  private val startOffsetInPixel: Float
    get() {
      // The start time always lands on the selection's left edge. For example, width 900 gives a
      // 150 px margin. A start of 5 s at 16,666,667 ns per pixel is 300 px, so the offset is -150
      // and audio time 0 sits off screen at x = -150.
      val outSide: Float = (width - width * selectionAreaSizeInPercentage) / 2f

      val startTimeInPixel = startInNanoseconds / nanosecondsPerPixel

      return outSide - startTimeInPixel
    }

  private val startInNanoseconds: Long
    get() = audioOverlaySettings.startInNanoseconds

  /**
   * converts a x pixel position to time in nanoseconds
   */
  private fun convertPosToTime(f: Float): Long {
    // This is the inverse of convertTimeToPos. With the numbers above, x = 150 gives (150 + 150) ×
    // 16,666,667 ns ≈ 5 s.
    val pixel = f - startOffsetInPixel
    return (pixel * nanosecondsPerPixel).roundToLong()
  }

  /**
   * Translate a time in nanoseconds to a x pos to draw it a the canvas.
   */
  private fun convertTimeToPos(nanoTime: Long): Float {
    val value = startOffsetInPixel

    return nanoTime / nanosecondsPerPixel + value
  }

  /**
   * For example, 5 s at 10 samples per second gives index 50.
   */
  private fun convertTimeToSamplePos(nanoTime: Long): Int {
    return (nanoTime * waveSampleRatePerNanosecond).roundToInt()
  }

  /**
   * For example, -75 s gives "- " followed by the resource text formatted with 1 minute and 15
   * seconds.
   */
  private fun convertTimeToText(nanoTime: Long): String {
    val dur = nanoTime.convert(TimeUnit.NANOSECONDS, TimeUnit.SECONDS).absoluteValue
    val minutes = dur / 60
    val seconds = (dur - (60 * minutes)).absoluteValue
    return "${if (nanoTime < 0) "- " else ""}${resources.getString(R.string.vesdk_audio_trim_duration, minutes, seconds)}"
  }

  /**
   * The rect comes from the MultiRect pool. If mark is null the caller must recycle it, as onDraw
   * does. Otherwise mark.recycle() releases it.
   */
  private fun obtainSelectionArea(mark: RecyclerMark? = null): MultiRect {
    val selectionMultiRect = MultiRect.obtainIn(mark, 0f, 0f, audioSelectionAreaSize,
      46 * uiDensity)
    selectionMultiRect.offsetTo((width - selectionMultiRect.width) / 2f,
      (height - selectionMultiRect.height) / 2f)
    return selectionMultiRect
  }

  /**
   * @param nanoSecond start time in nano seconds.
   */
  private fun setStartInNanoseconds(nanoSecond: Long) {
    // The lower bound lets the audio start up to one trim length after the video starts. For
    // example, a 10 s trim with 60 s of audio allows -10 s to 60 s.
    audioOverlaySettings.startInNanoseconds = (
      nanoSecond.clamp(-trimSettings.trimDurationInNanoseconds, audioOverlaySettings.durationInNanoseconds))
  }

  /**
   * Assigning the same source does nothing. A new source, or one without format info, resets the
   * data and starts a rebuild.
   */
  var audioSource: AudioSource?
    get() = pcmAudioData?.source
    set(value) {
      sourceLook.withLock {
        if (pcmAudioData?.source != value) {
          val sourceInfo = value?.fetchFormatInfo()
          if (value != null && sourceInfo != null) {
            pcmAudioData = PCMAudioData(value, false)
            sourceDuration = sourceInfo.durationInNanoseconds
          } else {
            pcmAudioData = null
            sourceDuration = 1L
          }
          updateWaveForm.invoke()
        }
      }
    }

  /**
   * The touch handler reads this to place the second snap point. It is 1 when there is no source.
   */
  private var sourceDuration = 1L

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // The waveform needs a width, so it is built again once the view gets one.
    if (oldw <= 0 && w > 0) {
      updateWaveForm.invoke()
    }
  }

  /**
   * Picks up whichever overlay is selected while the view was detached.
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    updateSource()
  }

  /**
   * These are two snap positions in milliseconds. One is 0, where the audio starts at its
   * beginning. The other, set at touch-down, is where the audio end meets the trim end.
   */
  private val snapPoints = floatArrayOf(0f, 0f)

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    val selectionArea = obtainSelectionArea()

    if (audioSource != null && nanosecondsPerPixel > 0) {
      val totalWidth = width

      val cache = wavesCache
      val centerY = selectionArea.centerY()
      // The loudest sample reaches the window's edge. For example, a 46 dp window at density 2 is
      // 92 px, giving 46 / 500 px per unit of amplitude.
      val multiplicator = (selectionArea.height / 2) / maxSampleLoudness
      val resultFramePresentationTimeInNano: Long = videoState.resultFramePresentationTimeInNano
      // The x position of the playhead within the audio: the start offset plus the video
      // presentation time.
      val currentPlayingTime = convertTimeToPos(startInNanoseconds + resultFramePresentationTimeInNano)
      // For example, 16,666,667 ns per pixel × 14 px ≈ 233 ms per line.
      val oscillationLineWidthInNanos = (nanosecondsPerPixel * sampleWidthInDP * uiDensity).toLong()
      if (oscillationLineWidthInNanos > 0) {
        var drawTime: Long = convertPosToTime(0f)
        val endTime = convertPosToTime(totalWidth.toFloat())
        // Align the first line to a multiple of the line width
        val roundDownToLast = drawTime % oscillationLineWidthInNanos
        drawTime -= roundDownToLast
        while (drawTime < endTime) {
          val pixelAnchorX = convertTimeToPos(drawTime)
          linePaint.color = when {
            pixelAnchorX < selectionArea.left -> {
              outsideSelectionLineColor
            }
            pixelAnchorX > selectionArea.right -> {
              outsideSelectionLineColor
            }
            else -> {

              if (pixelAnchorX < currentPlayingTime) playedLineColor else lineColor
            }
          }

          val sampleIndex = convertTimeToSamplePos(drawTime)

          // Times before the audio, after the cache ends, or while the cache is empty all draw at
          // amplitude 1.
          val multX = if (sampleIndex in 0 until cache.size) cache[sampleIndex] else null
          val multY = (multX?.toFloat() ?: 1f) * multiplicator
          val y0 = centerY - multY
          val y1 = centerY + multY
          canvas.drawLine(pixelAnchorX, y0, pixelAnchorX, y1, linePaint)
          drawTime += oscillationLineWidthInNanos
        }
      }
    }

    // The borders are drawn after the lines so they sit on top. Both are centered vertically, and
    // the right one lies inside the window's right edge.
    selectionBorderLeft
        ?.also {
          canvas.drawBitmap(it,
            selectionArea.left,
            (height - it.height).toFloat() / 2,
            borderPaint)
        }

    selectionBorderRight
        ?.also {
          canvas.drawBitmap(it,
            selectionArea.right - it.width,
            (height - it.height).toFloat() / 2,
            borderPaint)
        }

    selectionArea.recycle()
  }

  /**
   * Redraws when the playback position or the audio start time changes.
   */
  @OnEvent("VideoState.PRESENTATION_TIME",
    "AudioOverlaySettings.START_TIME")
  fun updateView() {
    postInvalidate()
  }

  @OnEvent("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED")
  fun updateSource() {
    audioSource = audioOverlaySettings.audioOverlay?.audioSource
  }

  /**
   * Amplitude of the loudest sample, used to scale the waves.
   */
  private var maxSampleLoudness = 500

  /**
   * This is 10 samples per second, the minimum wave rate. It applies until the first build sets
   * the real rate.
   */
  @Suppress("MagicNumber")
  private var waveSampleRatePerNanosecond = 1.0 / 10_000_000L

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(rawEvent: MotionEvent): Boolean {
    // The transformed event and its diff are chained onto the mark, so the single mark.recycle()
    // at the end releases them.
    val mark = RecyclerMark.obtain()
    val transEvent = TransformedMotionEvent.obtain(rawEvent)
    mark.last.setAlsoRecyclable(transEvent)
    mark.last = transEvent
    if (transEvent.isCheckpoint) {

      videoState.startSeek(false)
      snapPoints[1] = ((sourceDuration - trimSettings.trimDurationInNanoseconds) / ONE_MILLISECONDS_IN_NANOSECONDS).toFloat()
      val mappedSpeed = (startInNanoseconds / ONE_MILLISECONDS_IN_NANOSECONDS).toFloat()

      // The start time in milliseconds is mapped into snap space. The snap range is 10 dp in
      // milliseconds: at density 2 and 16.67 ms per pixel, that is about 333 ms.
      seekStartPos =
          VectorUtils.mapToSnapSystem(mappedSpeed, snapPoints, SNAP_RANGE_IN_DP * uiDensity * millisecondsPerPixel, true)

      // Show a tooltip above the left edge of the selection area
      currentToolTip = BrivaTixTooltip.showIn(this@AudioPlayWindowSliderView, "")
      val selectionArea = obtainSelectionArea(mark)
      currentToolTip?.updatePos(selectionArea.left, selectionArea.centerY() - 28 * uiDensity)
    } else if (transEvent.isRelease) {
      // On release the video seeks back to the trim start before the seek ends, and the tooltip is
      // removed.
      videoState.seekTimeInNano = trimSettings.startTimeInNanoseconds
      videoState.stopSeek()
      currentToolTip?.remove()
      currentToolTip = null
    } else {
      val diff = transEvent.obtainTransformDifference()
      mark.last.setAlsoRecyclable(diff)
      mark.last = diff
      // Dragging right lowers the start time, so the waveform follows the finger. For example, 30
      // px at 16.67 ms per pixel moves the start 500 ms earlier.
      val currentTimePositionInPixel = seekStartPos - (diff.xDiff * millisecondsPerPixel)
      val mappedSpeed = VectorUtils.mapFromSnapSystem(currentTimePositionInPixel, snapPoints,
        SNAP_RANGE_IN_DP * uiDensity * millisecondsPerPixel, true)

      setStartInNanoseconds((mappedSpeed * ONE_MILLISECONDS_IN_NANOSECONDS).roundToLong())

      currentToolTip?.update(convertTimeToText(startInNanoseconds))
    }

    // The result of super.onTouchEvent is returned only after the pooled objects have been
    // recycled.
    val returnValue = super.onTouchEvent(rawEvent)
    mark.recycle()
    return returnValue
  }
}

package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.SparseBooleanArray
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.annotation.MainThread
import kotlin.math.abs
import ly.img.android.pesdk.backend.model.CompositionPart
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.video_trim.R

/**
 * The frames of the video (or of the selected part) in a row, the trimmed range over them and the
 * current time. Dragging a range end moves the trim start or end, elsewhere it seeks. The slider
 * takes the drags from its frame list. Over the whole video the range is the video's trim
 * ([TrimSettings]); over a selected part of the composition it is that part's own trim, on its
 * video's time line; a subclass may set another range (see [trimStartInNano]).
 */
open class TrimSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /** Attribute values the theme gives, with defaults a panel may set before the slider is shown. */
    class ThemeReader(private val context: Context, private val attrs: AttributeSet?) {
        private val defaults = SparseBooleanArray()

        fun setDefaultValue(styleableIndex: Int, value: Boolean) = defaults.put(styleableIndex, value)

        fun getBoolean(styleableIndex: Int): Boolean {
            val array = context.obtainStyledAttributes(attrs, R.styleable.TrimSlider)
            return try {
                array.getBoolean(styleableIndex, defaults.get(styleableIndex, false))
            } finally {
                array.recycle()
            }
        }
    }

    val themeReader = ThemeReader(context, attrs)

    protected val stateHandler: StateHandler by lazy { StateHandler.findInViewContext(context) }
    private val trimSettings by lazy { stateHandler[TrimSettings::class] }
    private val videoState by lazy { stateHandler[VideoState::class] }
    private val composition by lazy { stateHandler[VideoCompositionSettings::class] }

    private val frameList = HorizontalListView(context)
    private val frameAdapter = DataSourceListAdapter()
    private var selectedPart: CompositionPart? = null
    private var dragging = DRAG_NONE
    protected var controlsActive = true

    private val rangePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = 0xFFFFFFFF.toInt()
        strokeWidth = 3 * resources.displayMetrics.density
    }
    private val timePaint = Paint().apply { color = 0xFF2677FD.toInt() }

    init {
        addView(frameList, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        frameList.setAdapter(frameAdapter)
        setWillNotDraw(false)
    }

    /** Limits the slider to one part of the composition; null for the whole video. */
    fun setSelectedVideo(part: CompositionPart?) {
        selectedPart = part
        updateVideoList()
    }

    /** The selected part the slider trims, if it is one of the composition's videos. */
    private val trimmedPart: VideoPart?
        get() = selectedPart as? VideoPart

    /** The time line shown: the whole video of a selected part, else the composition's. */
    protected val durationInNano: Long
        get() = trimmedPart?.let { it.videoSource.fetchFormatInfo()?.durationInNano ?: it.trimEndInNano }?.coerceAtLeast(1L)
            ?: videoState.durationInNano.coerceAtLeast(1L)

    /** The start of the trimmed range on the time line shown. */
    protected open var trimStartInNano: Long
        get() = trimmedPart?.trimStartInNano ?: trimSettings.startTimeInNanoseconds
        set(value) {
            val part = trimmedPart
            if (part != null) {
                part.setTrim(value.coerceIn(0L, part.trimEndInNano - MINIMAL_LENGTH), part.trimEndInNano)
            } else {
                trimSettings.startTimeInNanoseconds = value
            }
        }

    /** The end of the trimmed range on the time line shown. */
    protected open var trimEndInNano: Long
        get() = trimmedPart?.trimEndInNano ?: trimSettings.endTimeInNanoseconds.takeIf { it >= 0 } ?: durationInNano
        set(value) {
            val part = trimmedPart
            if (part != null) {
                part.setTrim(part.trimStartInNano, value.coerceIn(part.trimStartInNano + MINIMAL_LENGTH, durationInNano))
            } else {
                trimSettings.endTimeInNanoseconds = value
            }
        }

    /** The time of the composition at a time of the line shown (they differ for a selected part). */
    private fun toCompositionTime(timeInNano: Long): Long =
        trimmedPart?.let { it.toGlobalTime(timeInNano.coerceIn(it.trimStartInNano, it.trimEndInNano)) } ?: timeInNano

    private fun fromCompositionTime(timeInNano: Long): Long = trimmedPart?.getLocalTime(timeInNano) ?: timeInNano

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stateHandler.registerSettingsEventListener(this)
        updateVideoList()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateHandler.unregisterSettingsEventListener(this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw) updateVideoList()
    }

    /** Shows the frames of the selected part's video, or of every part of the composition. */
    @MainThread
    open fun updateVideoList() {
        val frames = ArrayList<FrameItem>()
        val frameWidth = width.toFloat() / FRAME_COUNT
        val part = trimmedPart
        for (index in 0 until FRAME_COUNT) {
            val time = durationInNano * index / FRAME_COUNT
            if (part != null) {
                frames.add(FrameItem(frameWidth, part.videoSource, time))
            } else {
                val playing = composition.videos.firstOrNull { time >= it.globalStartInNano && time < it.globalEndInNano } ?: continue
                frames.add(FrameItem(frameWidth, playing.videoSource, playing.getLocalTime(time)))
            }
        }
        frameAdapter.setData(frames)
        invalidate()
    }

    @MainThread
    open fun onUpdateCurrentTime() = invalidate()

    /** The source (and with it its length) changed: the frames and the range are drawn anew. */
    fun resetTimeView() = updateVideoList()

    private fun positionOf(timeInNano: Long): Float = width * timeInNano.toFloat() / durationInNano

    private fun timeOf(x: Float): Long = (durationInNano * (x.coerceIn(0f, width.toFloat()) / width.coerceAtLeast(1))).toLong()

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        canvas.drawRect(positionOf(trimStartInNano), 0f, positionOf(trimEndInNano), height.toFloat(), rangePaint)
        val now = positionOf(fromCompositionTime(videoState.framePresentationTimeInNano))
        canvas.drawRect(now - 1f, 0f, now + 1f, height.toFloat(), timePaint)
    }

    /** Drags go to the slider, not to its frame list. */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = controlsActive

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!controlsActive || width <= 0) return false
        val time = timeOf(event.x)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val start = positionOf(trimStartInNano)
                val end = positionOf(trimEndInNano)
                dragging = when {
                    abs(event.x - start) < HANDLE_SIZE * resources.displayMetrics.density -> DRAG_START
                    abs(event.x - end) < HANDLE_SIZE * resources.displayMetrics.density -> DRAG_END
                    else -> DRAG_SEEK
                }
                videoState.startSeek(true, dragging != DRAG_SEEK)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                videoState.stopSeek()
                dragging = DRAG_NONE
                return true
            }
        }
        when (dragging) {
            DRAG_START -> trimStartInNano = time
            DRAG_END -> trimEndInNano = time
            DRAG_SEEK -> videoState.seekTimeInNano = toCompositionTime(time)
        }
        invalidate()
        return true
    }

    companion object {
        private const val FRAME_COUNT = 8
        private const val HANDLE_SIZE = 24f
        private const val DRAG_NONE = 0
        private const val DRAG_START = 1
        private const val DRAG_END = 2
        private const val DRAG_SEEK = 3

        /** The shortest a part can be trimmed to (as TrimSettings' minimal length). */
        private const val MINIMAL_LENGTH = 500_000_000L
    }
}

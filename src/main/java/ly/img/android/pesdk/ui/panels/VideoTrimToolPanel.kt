/*
 * Drives the video trim panel. After attach it looks up the time labels, the trim slider and the
 * play/pause toggle, and the annotated handlers refresh them whenever video or trim events fire. A
 * toggle click starts or stops playback through the shared VideoState, and the
 * VIDEO_START/VIDEO_STOP events that follow set the toggle's checked state. The time labels are
 * recomputed from VideoState's presentation time and from TrimSettings' start and end. Show and
 * exit animations fade the panel and slide it vertically.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import androidx.annotation.Keep
import androidx.annotation.MainThread
import kotlin.math.floor
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.video_trim.R
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews

open class VideoTrimToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val videoState: VideoState = stateHandler[VideoState::class.java]
    private val trimSettings: TrimSettings = stateHandler[TrimSettings::class.java]

    /**
     * These view references stay null until onAttached runs, so every handler reaches them through
     * safe calls and does nothing before attach.
     */
    private var trimSlider: TrimSlider? = null
    private var currentTimeTextView: TextView? = null
    private var durationTextView: TextView? = null
    private var playPauseToggle: ToggleButton? = null

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        durationTextView = panelView.findViewById<TextView?>(R.id.duration)
        currentTimeTextView = panelView.findViewById<TextView?>(R.id.currentTime)
        trimSlider = panelView.findViewById<TrimSlider?>(R.id.trimSlider)

        playPauseToggle = panelView.findViewById(R.id.playPauseToggle)
        // Chooses start or stop from the current playback state, not from the button's checked
        // flag; the resulting event then updates the button through updatePlayState.
        playPauseToggle?.setOnClickListener {
            if (videoState.isPlaying) videoState.stopVideo()
            else videoState.startVideo()
        }
    }

    @MainThread
    @OnEvent(doInitCall = false, value = ["LoadState.SOURCE_INFO"])
    open fun onSourceInfoAvailable() {
        trimSlider?.resetTimeView()
    }

    @MainThread
    @OnEvent(
        "VideoState.VIDEO_START",
        "VideoState.VIDEO_STOP"
    )
    open fun updatePlayState() {
        // Checked means not playing, so the toggle shows its checked look while playback is
        // stopped.
        playPauseToggle?.isChecked = !videoState.isPlaying
    }

    @MainThread
    @OnEvent(
        "VideoState.PRESENTATION_TIME",
        "TrimSettings.START_TIME",
        "TrimSettings.END_TIME"
    )
    open fun updateTimeViews() {
        // Negative presentation times are clamped to zero so the label never shows a negative
        // time.
        val currentTime = videoState.resultFramePresentationTimeInNano.butMin(0L)
        // A negative trim end time selects the full video duration as the end point.
        val duration =
            if (trimSettings.endTimeInNanoseconds < 0) videoState.durationInNano else trimSettings.endTimeInNanoseconds
        // Example: with the end unset (-1), a 90 s video and a 10 s start, the width is 80 s. The
        // clamp keeps a start past the end from giving a negative width.
        val trimWidth = (duration - trimSettings.startTimeInNanoseconds).butMin(0L)

        currentTimeTextView?.also {
            // Nanoseconds are cut to whole seconds before splitting. For example, 125.7e9 ns
            // becomes 125 s, then floor(125/60) gives 2 minutes and 125-120 gives 5 seconds.
            val fpCurrentTime = (currentTime / 1E9).toLong().toFloat()
            val fpCurrentTimeMin: Float = floor(fpCurrentTime / 60)
            val fpCurrentTimeSec: Float = fpCurrentTime - fpCurrentTimeMin * 60


            it.text = it.resources.getString(
                R.string.vesdk_trim_current_time,
                fpCurrentTimeMin.toLong(),
                fpCurrentTimeSec.toLong()
            )
        }
        durationTextView?.also {

            // Same whole-second split as the current time, applied to the trimmed length; for
            // example, 80 s shows as 1 minute 20 seconds.
            val fpTrimWidth = (trimWidth / 1E9).toLong().toFloat()
            val fpTrimWidthMin: Float = floor(fpTrimWidth / 60)
            val fpTrimWidthSec: Float = fpTrimWidth - fpTrimWidthMin * 60

            it.text = it.resources.getString(
                R.string.vesdk_trim_duration,
                fpTrimWidthMin.toLong(),
                fpTrimWidthSec.toLong()
            )
        }
    }


    override fun onDetached() {}

    override fun createShowAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(
                    panelView, "alpha", 0f, 1f
                ),
                ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
            )
            addListener(SetHardwareAnimatedViews(panelView))
            // Shows instantly when the menu's single tool is this panel, and otherwise animates
            // over 300 ms.
            duration = if (stateHandler.get(UiStateMenu::class).singleToolId == TOOL_ID) 0 else 300
        }
    }

    override fun createExitAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(
                    panelView, "alpha", 1f, 0f
                ),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
            )
            addListener(SetHardwareAnimatedViews(panelView))
            duration = 300
        }
    }

    override fun getHistorySettings(): Array<Class<out Settings<*>>> {
        // Only TrimSettings is returned as this panel's history settings.
        return arrayOf(TrimSettings::class.java)
    }

    final override fun feature(): Feature = Feature.TRIM

    override fun getLayoutResource(): Int = LAYOUT

    companion object {
        const val TOOL_ID = "brivatix_tool_trim"

        private val LAYOUT = R.layout.brivatix_panel_tool_video_trim
    }

}

/*
 * Shows a start/stop recording button: a FrameLayout holding an icon, whose background and icon
 * switch between start and stop styles through updateRecordingState. A click while recording asks
 * the callback to stop. Otherwise recording starts at once, or, when an AnimationProvider is set,
 * after the provider's view animates, with onAnimationEnd calling onStartRecording. The click
 * handler never changes recording itself, so the owner has to update it for the next click to do
 * the opposite.
 */
package com.fenriro.android.sdk.ve.timeline.music.widget

import android.animation.Animator
import android.annotation.SuppressLint
import android.util.AttributeSet
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import com.fenriro.android.sdk.ve.timeline.databinding.ViewVoiceRecordingButtonBinding
import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.core.ui.AnimatorCallback
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.android.sdk.ve.timeline.R

@SuppressLint("CustomViewStyleable")
internal class VoiceRecordingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface Callback {
        fun onStartRecording()
        fun onStopRecording()
    }

    private val binding: ViewVoiceRecordingButtonBinding =
        ViewVoiceRecordingButtonBinding.inflate(LayoutInflater.from(context), this)

    @DrawableRes
    private val startIcon: Int
    @DrawableRes
    private val startBackground: Int
    @DrawableRes
    private val stopIcon: Int
    @DrawableRes
    private val stopBackground: Int

    private val iconWidth: Int
    private val iconHeight: Int
    private var animationProvider: AnimationProvider? = null
    private var timerView: View? = null
    var callback: Callback? = null
    /**
     * Read by the click handler to choose stop or start; setting it directly does not change the
     * visuals the way updateRecordingState does.
     */
    var recording: Boolean = false

    /**
     * Hides the icon while the timer runs; on end it starts recording and restores the idle look,
     * and on cancel it only restores the look.
     */
    private var animatorCallback: AnimatorCallback = object : AnimatorCallback {
        override fun onAnimationStart(animation: Animator) {
            binding.voiceRecordingIcon.visibility = View.INVISIBLE
        }

        override fun onAnimationEnd(animation: Animator) {
            callback?.onStartRecording()
            resetState()
        }

        override fun onAnimationCancel(animation: Animator) {
            resetState()
        }
    }

    /**
     * Drawables fall back to defaults; the icon size falls back to WRAP_CONTENT, which
     * getDimensionPixelSize returns unchanged when the attribute is absent.
     */
    init {
        context.obtainStyledAttributes(attrs, R.styleable.VoiceRecordingButton).run {
            startIcon = getResourceId(
                R.styleable.VoiceRecordingButton_voice_recording_btn_icon_start,
                 R.drawable.ic_default
            )
            startBackground = getResourceId(
                R.styleable.VoiceRecordingButton_voice_recording_btn_bg_start,
                 R.drawable.ic_default
            )
            stopIcon = getResourceId(
                R.styleable.VoiceRecordingButton_voice_recording_btn_icon_stop,
                 R.drawable.ic_player_action_pause
            )
            stopBackground = getResourceId(
                R.styleable.VoiceRecordingButton_voice_recording_btn_bg_stop,
                 R.drawable.ic_default
            )
            iconWidth = getDimensionPixelSize(
                R.styleable.VoiceRecordingButton_voice_recording_icon_width,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            iconHeight = getDimensionPixelSize(
                R.styleable.VoiceRecordingButton_voice_recording_icon_height,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            recycle()
        }
        setBackgroundResource(startBackground)
        binding.voiceRecordingIcon.setImageResource(startIcon)
        // Copies the size onto the inflated icon's existing layout params so their other settings
        // are kept.
        ViewGroup.LayoutParams(iconWidth, iconHeight).run {
            binding.voiceRecordingIcon.layoutParams = binding.voiceRecordingIcon.layoutParams.apply {
                width = this@run.width
                height = this@run.height
            }
            setupClickListener()
        }
    }

    /**
     * Each call adds the provider's view as a new child and registers the same animator callback.
     */
    fun setTimerAnimationProvider(provider: AnimationProvider?) {
        animationProvider = provider
        timerView = animationProvider?.provideView(context)
        animationProvider?.setCallback(animatorCallback)
        timerView?.let { addView(it) }
    }

    /**
     * Both cancel methods forward to the provider's cancel.
     */
    fun cancelAnimation() {
        animationProvider?.cancel()
    }

    fun cancelPendingAnimation() {
        animationProvider?.cancel()
    }

    /**
     * Re-enables the clicks that were turned off when the timer animation began.
     */
    private fun resetState() {
        isEnabled = true
        timerView?.visibility = View.INVISIBLE
        binding.voiceRecordingIcon.visibility = View.VISIBLE
    }

    fun updateRecordingState(isRecording: Boolean) {
        recording = isRecording
        val backgroundResId = if (isRecording) stopBackground else startBackground
        @DrawableRes val iconResId = if (isRecording) stopIcon else startIcon
        setBackgroundResource(backgroundResId)
        binding.voiceRecordingIcon.setImageResource(iconResId)
    }

    /**
     * While the timer runs, the button is disabled and the icon is swapped for the timer view
     * until the animator callback calls resetState.
     */
    private fun setupClickListener() {
        setOneFirePerIntervalClickListener {
            if (recording) {
                callback?.onStopRecording()
            } else if (animationProvider == null) {
                callback?.onStartRecording()
            } else {
                isEnabled = false
                binding.voiceRecordingIcon.visibility = View.INVISIBLE
                timerView?.visibility = View.VISIBLE
                animationProvider?.animate()
            }
        }
    }
}

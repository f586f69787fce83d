/*
 * A bar of three buttons for playback: play/pause, cancel and done. Clicks go to the Callback in
 * callback. The owner decides what is shown by calling play and the show methods. Beyond the play
 * button's activated flag, the view keeps no playback state of its own.
 */
package com.fenriro.sdk.veui.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewPlaybackControllerBinding

@SuppressLint("CustomViewStyleable")
internal class PlaybackControllerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Receives button clicks: switchPlayback comes from the play button, cancel from the cancel
     * button and done from the done button.
     */
    interface Callback {
        fun switchPlayback()
        fun cancel()
        fun done()
    }

    /**
     * While null, clicks on all three buttons do nothing.
     */
    var callback: Callback? = null

    private val binding = ViewPlaybackControllerBinding.inflate(LayoutInflater.from(context), this)

    init {
        context.obtainStyledAttributes(attrs, R.styleable.PlaybackControllerView).recycle()
        // The play button starts in the not-playing state until play(true) is called.
        binding.playbackControllerPlayButton.isActivated = false

        setupClickListeners()
    }

    private fun setupClickListeners() {
        binding.playbackControllerPlayButton.setOneFirePerIntervalClickListener {
            callback?.switchPlayback()
        }
        binding.playbackControllerCancelButton.setOneFirePerIntervalClickListener {
            callback?.cancel()
        }
        binding.playbackControllerDoneButton.setOneFirePerIntervalClickListener {
            callback?.done()
        }
    }

    fun play(playing: Boolean) {
        binding.playbackControllerPlayButton.isActivated = playing
    }

    fun showCloseIcon(visible: Boolean) {
        with(binding.playbackControllerCancelButton) {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the other
            // buttons do not move when it is hidden.
            visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    fun showDoneIcon(visible: Boolean) {
        with(binding.playbackControllerDoneButton) {
            visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    fun showEditIcons(visible: Boolean) {
        showCloseIcon(visible)
        showDoneIcon(visible)
    }

    fun showPlayIcon(visible: Boolean) {
        with(binding.playbackControllerPlayButton) {
            visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }
}

package com.fenriro.android.sdk.ve.timeline.ui

import android.widget.SeekBar

/**
 * A seek bar listener whose callbacks do nothing unless overridden.
 */
open class SimpleSeekBarChangeListener : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = Unit

    override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

    override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
}

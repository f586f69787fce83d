/*
 * Opens the hands-free timer editor: each timer button action creates a HandsFreeDialog and passes
 * it to the handler, whatever the current entry or button.
 */
package com.fenriro.sdk.cameraui.domain

import android.os.Bundle
import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.data.OnTimerButtonActionHandler
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.ui.HandsFreeDialog
import com.fenriro.sdk.core.ui.widget.TitledImageView

/**
 * Implementation of the [CameraTimerActionProvider] which opens the hands-free timer editor dialog.
 *
 */
internal class HandsFreeTimerActionProvider : CameraTimerActionProvider {

    /**
     * The arguments bundle starts empty, and nothing in this class fills it.
     */
    override val arguments = Bundle()

    override fun handleAction(
        handler: OnTimerButtonActionHandler,
        entry: TimerEntry?,
        timerButton: TitledImageView
    ) {
        val dialog = HandsFreeDialog.newInstance()
        handler.handleOpenTimerEditor(dialog, "HandsFreeDialog")
    }
}

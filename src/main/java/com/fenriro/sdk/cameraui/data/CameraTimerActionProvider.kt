/*
 * Pluggable reaction to a timer-button tap, given the handler, the current entry, which may be
 * null, and the button.
 */
package com.fenriro.sdk.cameraui.data

import android.os.Bundle
import com.fenriro.sdk.core.ui.widget.TitledImageView

interface CameraTimerActionProvider {

    fun handleAction(handler: OnTimerButtonActionHandler, timerEntry: TimerEntry?, timerButton: TitledImageView)

    val arguments: Bundle? get() = null
}

/*
 * Supplies the available timer entries; the timer counts as supported only when the list is
 * non-empty.
 */
package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.core.ui.widget.TitledImageView

interface CameraTimerStateProvider {

    val supportsTimer: Boolean
        get() = timerStates.isNotEmpty()

    val timerStates: List<TimerEntry>

    /**
     * first() throws on an empty list, so check supportsTimer before calling.
     */
    fun getInitialState(timerButton: TitledImageView): TimerEntry = timerStates.first()
}

package com.fenriro.sdk.cameraui.data

import androidx.fragment.app.Fragment

/**
 * Receives chosen timer durations and opens the timer editor from a fragment.
 */
interface OnTimerButtonActionHandler {
    /**
     * Handle new timer duration state
     */
    fun handleNewState(timerEntry: TimerEntry)

    /**
     * Handle click on timer editor open action.
     */
    fun handleOpenTimerEditor(fragment: Fragment, tag: String)
}

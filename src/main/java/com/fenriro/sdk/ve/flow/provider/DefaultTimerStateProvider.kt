package com.fenriro.sdk.ve.flow.provider

import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.cameraui.data.TimerEntry

/** The class provides for Video Editor a default timer durations */
internal class DefaultTimerStateProvider : CameraTimerStateProvider {

    /**
     * Durations in ms; none may exceed the 10 000 ms cap that the timer animation providers
     * enforce.
     */
    override val timerStates: List<TimerEntry> = listOf(
        TimerEntry(3_000),
        TimerEntry(5_000),
        TimerEntry(10_000)
    )
}

package com.fenriro.sdk.cameraui.domain

import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.cameraui.data.OnTimerButtonActionHandler
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.core.ui.widget.TitledImageView

/**
 * Default implementation of the [CameraTimerActionProvider] which just cycles recording mode
 * among the available [TimerEntry] entries.
 *
 * @param timerStateProvider [CameraTimerStateProvider] containing the settings for this provider
 */
class DefaultTimerActionProvider(
    private val timerStateProvider: CameraTimerStateProvider
) : CameraTimerActionProvider  {

    /**
     * A null or unknown entry gives index -1, so the first state is picked; after the last state
     * it wraps back to the first.
     */
    override fun handleAction(
        handler: OnTimerButtonActionHandler,
        entry: TimerEntry?,
        timerButton: TitledImageView
    ) = timerStateProvider.timerStates.let { entries ->
        handler.handleNewState(entries[(entries.indexOf(entry) + 1) % entries.size])
    }
}

/*
 * Factory named like the interface, so callers write CameraTimerActionProvider(stateProvider) and
 * receive a DefaultTimerActionProvider.
 */
package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.cameraui.domain.DefaultTimerActionProvider

fun CameraTimerActionProvider(timerStateProvider: CameraTimerStateProvider): CameraTimerActionProvider =
    DefaultTimerActionProvider(timerStateProvider)

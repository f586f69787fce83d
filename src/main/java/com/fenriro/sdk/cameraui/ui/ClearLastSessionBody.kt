/*
 * Resets the session by clearing zoom state and all stored recordings, then posts a one-shot Event
 * so observers learn the session data was cleared.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.data.CameraZoomHandler
import com.fenriro.sdk.core.ui.Event

internal fun CameraViewModel.clearLastSessionBody() {
    CameraZoomHandler.reset()
    cameraSessionHelper.clearAllRecordings()
    clearSessionData.postValue(Event(Unit))
}

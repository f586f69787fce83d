/*
 * Publishes the session helper's current session to observers, wrapped in an Event.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.ui.Event

internal fun CameraViewModel.updateCurrentSessionCoroutine() {
    currentSessionData.postValue(Event(cameraSessionHelper.currentSession))
}

/*
 * If an AR effect action provider is present, gives its stop-recording action, built from the same
 * action params, to the effect handler; otherwise nothing happens.
 */
package com.fenriro.sdk.cameraui.ui

internal suspend fun CameraViewModel.stopVideoRecordingCoroutine() {
    arEffectActionProvider.value?.let { arEffectActionProvider ->
        arEffectHandler.invokeEffectPlayerMethod(
            arEffectActionProvider.doOnStopRecording(
                buildArEffectActionParams(arEffectActionProvider)
            )
        )
    }
}

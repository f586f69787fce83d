/*
 * If an AR effect action provider is present, gives its start-recording action to the effect
 * handler; otherwise nothing happens.
 */
package com.fenriro.sdk.cameraui.ui

internal suspend fun CameraViewModel.startVideoRecordingCoroutine() {
    arEffectActionProvider.value?.let { arEffectActionProvider ->
        if (arEffectActionProvider.effectInfo.withAutoStop) {
            // With auto-stop on, the effect's own duration becomes the requested recording length,
            // set before the start action runs.
            requestedRecordingDurationMs = arEffectActionProvider.effectInfo.effectDuration
        }
        arEffectHandler.invokeEffectPlayerMethod(
            arEffectActionProvider.doOnStartRecording(
                buildArEffectActionParams(arEffectActionProvider)
            )
        )
    }
}

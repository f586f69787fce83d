/*
 * On effect activation, runs the effect's activation actions when any exist, then reapplies the
 * checked gallery thumbnail as background.
 */
package com.fenriro.sdk.cameraui.ui

internal suspend fun CameraViewModel.onEffectActivatedCoroutine() {
    arEffectActionProvider.value?.doOnActivate()
        ?.let { actions ->
            if (actions.isNotEmpty()) {
                arEffectHandler.invokeEffectPlayerMethod(actions)
            }
        }
    galleryThumbs.value?.firstOrNull { it.checked }
        ?.let { applySelectedBackground(it.data) }
}

package com.fenriro.sdk.cameraui.ui.widget

// No-op default start callback of animate
object HideBeautyIntensityStartAction : Function0<Unit> {

    /**
     * Declared as an object, so every caller shares one instance.
     */
    override fun invoke() {
    }
}

package com.fenriro.sdk.cameraui.ui.widget

// No-op default end callback of animate
object ShowBeautyIntensityEndAction : Function0<Unit> {

    /**
     * Declared as an object, so every caller shares one instance.
     */
    override fun invoke() {
    }
}

package com.fenriro.sdk.cameraui.ui.widget

// No-op default end callback of animate
object ShowBeautyIntensityAction1 : Function1<Boolean, Unit> {

    /**
     * The Boolean argument is ignored; invoking this has no effect.
     */
    override fun invoke(isChecked: Boolean) {
    }
}

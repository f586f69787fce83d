package com.fenriro.sdk.cameraui.ui.widget

// No-op default in-progress callback of animate
object ShowBeautyIntensityProgressAction : Function1<Boolean, Unit> {

    /**
     * The Boolean argument is ignored; invoking this has no effect.
     */
    override fun invoke(inProgress: Boolean) {
    }
}

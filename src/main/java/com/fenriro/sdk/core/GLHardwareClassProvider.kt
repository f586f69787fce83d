/*
 * Works out the hardware class once, at construction, by passing the result of
 * RendererDetectThread().startAndGetRenderer() to HardwareCapabilitiesDetector. It logs the class,
 * and every provideHardwareClass call then returns that stored value.
 */
package com.fenriro.sdk.core

import android.util.Log

class GLHardwareClassProvider: HardwareClassProvider {
    private var hardwareClass: HardwareClass

    init {
        val startAndGetRenderer = RendererDetectThread().startAndGetRenderer()
        hardwareClass = HardwareCapabilitiesDetector.getHardwareClass(startAndGetRenderer)
        Log.d("HardwareCapDetector", "Hardware.Class = $hardwareClass")
    }

    override fun provideHardwareClass(): HardwareClass = hardwareClass
}

/*
 * Gives the camera timer a provider whose start, update and finish calls all do nothing.
 */
package com.fenriro.sdk.ve.flow.provider

import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider

/**
 * Timer updates with no effect.
 */
internal class EmptyCameraTimerUpdateProvider : CameraTimerUpdateProvider {
    override fun start() = Unit
    override fun update() = Unit
    override fun finish() = Unit
}

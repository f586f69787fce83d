/*
 * Maps each boolean to a new Event wrapping it, for use as a mapping function.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.arch.core.util.Function

import com.fenriro.sdk.core.ui.Event

internal class CameraViewModelSpecialMap : Function<Boolean, Event<Boolean>> {
    override fun apply(input: Boolean) = Event(input)
}

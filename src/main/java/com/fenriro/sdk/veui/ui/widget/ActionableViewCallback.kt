/*
 * Receives the start, stop and download requests raised by touches on an effect tile.
 */
package com.fenriro.sdk.veui.ui.widget

import com.fenriro.sdk.core.effects.Effect

public interface ActionableViewCallback {
    public fun onStartEffect(effect: Effect)
    public fun onStopEffect(effect: Effect)
    public fun onDownloadEffect(effect: Effect)
}

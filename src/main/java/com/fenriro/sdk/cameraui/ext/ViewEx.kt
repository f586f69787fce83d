/*
 * Sets a view's enabled flag and matches its opacity, full when enabled and half when disabled.
 */
package com.fenriro.sdk.cameraui.ext

import android.view.View

private const val ALPHA_VIEW_DISABLED = 0.5f
private const val ALPHA_VIEW_ENABLED = 1f

internal fun View.setEnabledAlfa(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) {
        ALPHA_VIEW_ENABLED
    } else {
        ALPHA_VIEW_DISABLED
    }
}

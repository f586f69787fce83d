/*
 * Immutable value pairing an integer top offset with a render Size.
 */
package com.fenriro.sdk.cameraui.ui

import android.util.Size

data class ScreenSizeParams(val topOffset: Int, val renderSize: Size)

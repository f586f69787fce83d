package com.fenriro.sdk.core.pip.params

import android.graphics.Rect
import android.graphics.drawable.shapes.Shape

/**
 * Describes how [PiPParamsSource] should be drawn.
 */
data class PiPParamsSourceDrawData(val rect: Rect, val shape: Shape?)

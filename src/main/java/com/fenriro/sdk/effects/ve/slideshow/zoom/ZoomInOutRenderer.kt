/*
 * Renders the zoom shader, with zoomIn mapped to direction 1 and otherwise -1, at the default 10
 * percent zoom.
 */
package com.fenriro.sdk.effects.ve.slideshow.zoom

import android.util.Size

import com.fenriro.sdk.core.effects.BaseRenderer

class ZoomInOutRenderer(zoomIn: Boolean, durationSec: Int, preferredSize: Size) : BaseRenderer(ZoomVertex, getFragmentShader(direction = if (zoomIn) 1 else -1, durationSec), preferredSize)

/*
 * Renders the pan shader, with toLeft mapped to direction 1 and otherwise -1, at the default 5
 * percent shift.
 */
package com.fenriro.sdk.effects.ve.slideshow.shift

import android.util.Size

import com.fenriro.sdk.core.effects.BaseRenderer

class ShiftRenderer(toLeft: Boolean, durationSec: Int, preferredSize: Size) : BaseRenderer(ShiftVertex, getShiftFragment(direction = if (toLeft) 1 else -1, durationSec), preferredSize)

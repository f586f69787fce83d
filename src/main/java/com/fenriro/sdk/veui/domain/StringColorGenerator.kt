/*
 * Turns any object into a stable opaque color based on its hash code.
 */
package com.fenriro.sdk.veui.domain

import android.graphics.Color
import android.util.Log

class StringColorGenerator : ColorGenerator {

    override fun generateColor(randomizer: Any): Int = try {
        // Keeps the low 24 bits as #RRGGBB, so hash 0x12345678 becomes #345678.
        Color.parseColor(String.format("#%06X", randomizer.hashCode() and 0xffffff));
    } catch (e: IllegalArgumentException) {
        Log.w("StringColorGenerator", e)
        Color.WHITE;
    }
}

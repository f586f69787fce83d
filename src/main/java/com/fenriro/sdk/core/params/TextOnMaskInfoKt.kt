/*
 * Builds a JSON message string from a TextOnMaskInfo, turning its packed color into 0..1 channel
 * floats via rgbArray.
 */
@file:JvmName("TextOnMaskInfoKt")

package com.fenriro.sdk.core.params

import android.graphics.Color
import org.json.JSONObject

val TextOnMaskInfo.effectPlayerMessage: String
    get() = JSONObject().apply {
        // The getter builds a new array on each read, so it is read once here.
        val rgbArray = rgbArray
        put("area", area)
        put("text", text)
        // For color 0xFF8000, R is 1.0, G about 0.502 and B 0.0.
        put("R", rgbArray[0])
        put("G", rgbArray[1])
        put("B", rgbArray[2])
        // Alpha is always 1.0, because the alpha bits of color are never read.
        put("A", 1.0)
    }.toString()

/** Color channels normalized to the 0..1 range. */
val TextOnMaskInfo.rgbArray: FloatArray
    get() = floatArrayOf(
        Color.red(color) / 255.0F,
        Color.green(color) / 255.0F,
        Color.blue(color) / 255.0F
    )

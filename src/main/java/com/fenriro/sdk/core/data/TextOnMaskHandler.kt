/*
 * Contract for applying colored text to a mask and reading a color page count.
 */
package com.fenriro.sdk.core.data

interface TextOnMaskHandler {
    fun applyText(text: String, color: Int)
    fun getColorCountPage(): Int
}

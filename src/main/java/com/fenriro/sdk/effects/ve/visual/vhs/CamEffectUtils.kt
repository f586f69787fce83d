package com.fenriro.sdk.effects.ve.visual.vhs

import android.util.Size
import kotlin.math.max
import kotlin.math.roundToInt

// Grid size in text symbols: at least 24 columns and 12 rows
internal fun getSymbolsSize(w: Int, h: Int): Size {
    // Rows follow the aspect ratio: 1080x1920 gives round(1.78*16) = 28 rows, while landscape
    // sizes fall back to 12.
    val symbolsHeight = max(12, ((h.toDouble() / w.toDouble() * 24.0 / 1.5).roundToInt()))
    val symbolsWidth =
        Math.max(24L, Math.round(symbolsHeight / (h.toDouble() / w.toDouble()) * 1.5))
            .toInt()

    return Size(symbolsWidth, symbolsHeight)
}

// Packs each character with its column (bits 8..15) and row (bits 16..)
internal fun print(str: String, x: Int, y: Int, text: MutableList<Int>) {
    var x = x
    for (i in 0 until str.length) {
        // Column and character code must each stay below 256, or they spill into the next field.
        text.add(str[i].code or (y shl 16 or (x shl 8)))
        x++
    }
}

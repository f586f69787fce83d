package com.fenriro.sdk.veui.ui

import android.view.Gravity

enum class TextOnVideoAlignment(
    /**
     * [View] attribute
     */
    val value: Int,
    /**
     * Index of enum, [View] attributes reference
     */
    val index: Int,
    /**
     * Hints for [ConstraintLayout]
     */
    val constraintBias: Float
) {
    /**
     * index must equal the ordinal, because next() uses it to index values().
     */
    START(Gravity.START, 0, 0.0f),
    CENTER(Gravity.CENTER, 1, 0.5f),
    END(Gravity.END, 2, 1.0f);

    /**
     * @return next alignment in list of [TextOnVideoAlignment] list
     */
    fun next(): TextOnVideoAlignment {
        // This cycles START, CENTER, END and back to START; for example, END gives (2+1)%3=0.
        val index = (index + 1) % values().size
        return values()[index]
    }

    companion object {
        val DEFAULT = CENTER

        /**
         * An unknown index falls back to CENTER instead of failing.
         */
        fun findByIndex(index: Int) = values().firstOrNull {
            it.index == index
        } ?: DEFAULT
    }
}

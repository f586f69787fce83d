package com.fenriro.sdk.veui.ui.interaction

import androidx.annotation.DimenRes

import com.fenriro.sdk.veui.R

/**
 * Helper enumeration for interest text size selection.
 * Available sizes are SIZE1, SIZE2, SIZE3 and SIZE4.
 *
 * @property lengthBorder maximum length of an interest text for which this size can be used.
 * @property textSizeResId dimension resource ID for the text size.
 * @property paddingResId dimension resource ID for the padding.
 */
internal enum class InterestSize(
    val lengthBorder: Int,
    @DimenRes val textSizeResId: Int,
    @DimenRes val paddingResId: Int
) {
    SIZE1(
        16,
        R.dimen.interaction_interest_text_size_1,
        R.dimen.interaction_interest_padding_1
    ),
    SIZE2(
        22,
        R.dimen.interaction_interest_text_size_2,
        R.dimen.interaction_interest_padding_2
    ),
    SIZE3(
        30,
        R.dimen.interaction_interest_text_size_3,
        R.dimen.interaction_interest_padding_3
    ),
    SIZE4(
        40,
        R.dimen.interaction_interest_text_size_4,
        R.dimen.interaction_interest_padding_4
    );

    companion object {
        /**
         * @param text interest text.
         * @return size that can be used for the provided text.
         */
        fun findBestSize(text: CharSequence?): InterestSize {
            // Branches must stay in ascending order of lengthBorder, since each one only checks
            // the upper limit. For example, 16 characters gives SIZE1, 17 to 22 give SIZE2, 25
            // gives SIZE3, and 31 to 40 give SIZE4.
            return when {
                // Null text, and text longer than 40 characters (the else branch), both fall back
                // to SIZE1.
                text == null -> SIZE1
                text.length <= SIZE1.lengthBorder -> SIZE1
                text.length <= SIZE2.lengthBorder -> SIZE2
                text.length <= SIZE3.lengthBorder -> SIZE3
                text.length <= SIZE4.lengthBorder -> SIZE4
                else -> SIZE1
            }
        }
    }
}

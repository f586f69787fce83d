/*
 * Lists the selectable caption languages, each pairing a display string resource with a locale
 * code such as "en-US" for English.
 */
package com.fenriro.sdk.veui.captions

import androidx.annotation.StringRes
import com.fenriro.sdk.veui.R

enum class CaptionsLanguage(
    @StringRes val resId: Int,
    val code: String
) {
    ENGLISH(
        resId = R.string.language_english,
        code = "en-US"
    ),
    MANDARIN(
        resId = R.string.language_mandarin,
        code = "zh-CN"
    ),
    PORTUGUESE(
        resId = R.string.language_portuguese,
        code = "pt-BR"
    ),
    SPANISH(
        resId = R.string.language_spanish,
        code = "es-US"
    );
}

/*
 * Holds a list of auto-cut themes together with an integer selectedThemeIndex.
 */
package com.fenriro.sdk.veui.domain

import androidx.annotation.Keep

@Keep
data class SerializableAutoCutThemeParams(
        val selectedThemeIndex : Int,
        val themes: List<SerializableAutoCutTheme>
)

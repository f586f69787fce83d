package com.fenriro.sdk.veui.domain

/**
 * Whether the flow asks for a cover before export: no cover screen, or the extended cover picker.
 */
enum class CoverProvider {
    NONE,
    EXTENDED
}

package com.fenriro.sdk.core.data

/**
 * Sort order of a media query; the name is the SQL keyword (NONE keeps the provider's order).
 * (Proposed core class: the audio browser's track loaders use it.)
 */
enum class SortOrder {
    NONE,
    ASC,
    DESC
}

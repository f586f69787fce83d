/*
 * Lists the places the editor can be opened from, with CAMERA as the fallback value.
 */
package com.fenriro.sdk.ve.domain

/**
 * Entry point in Video Editor
 */
enum class EntryPoint {
    CAMERA,

    TRIMMER,

    GALLERY,

    DRAFTS,

    EDITOR,

    PIP;

    companion object {
        @JvmStatic
        val DEFAULT: EntryPoint = CAMERA

        /**
         * Matches the exact constant name (case-sensitive), so null or unknown text such as
         * "camera" yields DEFAULT.
         */
        @JvmStatic
        fun fromString(value: String?): EntryPoint = values()
            .find { it.toString() == value }
            ?: DEFAULT
    }
}

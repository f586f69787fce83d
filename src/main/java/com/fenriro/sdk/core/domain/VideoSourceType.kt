/*
 * Lists the video source kinds; fromName returns the constant whose name matches exactly, or null
 * for any other string.
 */
package com.fenriro.sdk.core.domain

enum class VideoSourceType {
    CAMERA,
    GALLERY,
    SLIDESHOW,
    CAMERA_SLIDESHOW,
    PIP;

    companion object {
        fun fromName(name: String): VideoSourceType? {
            return values().find {
                it.name == name
            }
        }
    }
}

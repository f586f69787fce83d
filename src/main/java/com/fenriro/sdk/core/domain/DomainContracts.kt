package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.AspectRatio

/**
 * Texts and icon of an alert dialog: string resources, and a theme attribute for the icon.
 */
interface AlertType {
    val messageResId: Int
    val descriptionResId: Int
    val iconResId: Int
    val positiveTextResId: Int
    val negativeTextResId: Int
}

fun interface VibrationManager {
    fun vibrate(duration: Long)
}

/**
 * Why the gallery was opened, which decides where the picked media go.
 */
enum class OpenGalleryMode {
    NORMAL,
    ADD_TO_TRIMMER,
    AUTOCUT,
    FEATURE_BACKGROUND
}

fun interface AspectRatioProvider {
    fun provide(): AspectRatio
}

package com.fenriro.sdk.playback

/** How the video fits the player's surface: whole inside it, or filling its height. */
enum class PlayerScaleType {
    CENTER_INSIDE,
    FIT_SCREEN_HEIGHT
}

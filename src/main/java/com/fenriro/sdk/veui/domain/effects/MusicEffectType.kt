package com.fenriro.sdk.veui.domain.effects

/**
 * Where a music effect comes from: a picked track, a voice recording, or the track the camera
 * recorded with. Stored in sessions by constant name.
 */
enum class MusicEffectType {
    TRACK,
    VOICE,
    CAMERA_TRACK
}

package com.fenriro.sdk.cameraui.domain

/**
 * Configuration parameter for enabling/disabling mute mic in various camera recording modes.
 *
 * @property muteInNormalMode mute mic during the normal mode video recording
 * @property muteInPipMode mute mic during picture in picture video call recording
 * @property muteWithAudioTrack mute mic whenever background track is used
 */
data class CameraMuteMicConfig(
    val muteInNormalMode: Boolean = false,
    val muteInPipMode: Boolean = true,
    val muteWithAudioTrack: Boolean = true
)

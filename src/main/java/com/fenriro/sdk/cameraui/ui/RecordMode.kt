package com.fenriro.sdk.cameraui.ui

/** What the record button makes: a video, or a photo turned into a short clip. */
enum class RecordMode {
    Video,
    Photo
}

package com.fenriro.sdk.core.pip.params

/** Input of a picture-in-picture composition: the camera, or an extra source (a video or an image). */
enum class PiPParamsSourceType {
    CAMERA,
    EXTRA
}

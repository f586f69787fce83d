package com.fenriro.sdk.cameraui.domain

/** The video picked as a background can't be used by the background effect. */
class BgEffectVideoException : Exception()

/** There is no room left on the disk for the clip a photo becomes. */
class TakePhotoNoSpaceException : Exception()

/** The recording time is used up, so no photo clip fits. */
class TakePhotoNoTimeException : Exception()

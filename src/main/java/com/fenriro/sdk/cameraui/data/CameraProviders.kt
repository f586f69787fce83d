package com.fenriro.sdk.cameraui.data

import android.util.Size
import com.fenriro.sdk.cameraui.ui.RecordMode
import com.fenriro.sdk.core.data.ViewProvider

/** The focus animation shown where the screen is tapped to set the exposure. */
interface CameraExposureAnimationProvider : ViewProvider {
    fun animateStartExposure()
    fun animateCancelExposure()
}

/** Told when the countdown of the timer starts, goes on and ends. */
interface CameraTimerUpdateProvider {
    fun start()
    fun update()
    fun finish()
}

/** The picture-in-picture layouts offered for a screen of [screenSize], below a top inset. */
interface PipLayoutProvider {
    fun provide(insetsOffset: Int, screenSize: Size): List<EditorPipLayoutSettings>
}

/** The record modes (video, photo) the camera offers. */
interface CameraRecordingModesProvider {
    var availableModes: Set<RecordMode>
}

/** How long the clip made from a photo lasts. */
interface SlideshowVideoDurationProvider {
    fun getSlideshowVideoDuration(): Long
}

/*
 * Holds the camera screen's settings as one mutable data object: duration limits in milliseconds,
 * feature switches, asset folder paths and the frame-rate mode, plus derived flags that enable
 * effects only when their asset paths are set.
 */
package com.fenriro.sdk.cameraui.data

import com.fenriro.android.sdk.camera.CameraFpsMode

/**
 * The default videoDurations list starts with the maxRecordedTotalVideoDurationMs passed to the
 * constructor, so with defaults it is 120000, 60000, 30000, 15000; assigning that var later does
 * not change the list.
 */
data class CameraConfig(
    var minRecordedTotalVideoDurationMs: Long = 3_000,
    var maxRecordedTotalVideoDurationMs: Long = 120_000,
    var supportsVideoDurationSwitcher: Boolean = true,
    var supportsFlashlight: Boolean = true,
    var supportsMuteMic: Boolean = true,
    var supportsMultiRecords: Boolean = true,
    var takePhotoOnTap: Boolean = false,
    var supportsSpeedRecording: Boolean = true,
    var supportsExternalMusic: Boolean = true,
    var minRecordedChunkVideoDurationMs: Long = 1_000,
    val fenriroMasksAssetsPath: String? = "effects",
    val fenriroColorEffectsAssetsPath: String? = "luts",
    val textOnMaskColorCountOnPage: Int = -1,
    var showCameraInfoAndPerformance: Boolean = false,
    var switchFacingOnDoubleTap: Boolean = true,
    val cameraFpsMode: CameraFpsMode = CameraFpsMode.defaultMode(),
    var isStartFrontFacingFirst: Boolean = true,
    var isSaveLastCameraFacing: Boolean = true,
    var supportsSwitchFacing: Boolean = true,
    var supportsAudioRateEqualsVideoSpeed: Boolean = false,
    var supportsGallery: Boolean = true,

    val videoDurations: List<Long> = listOf(
        maxRecordedTotalVideoDurationMs,
        60_000,
        30_000,
        15_000
    ),

    ) {
    /**
     * A null path and an empty path both give false.
     */
    internal val supportsColorEffects: Boolean
        get() = fenriroColorEffectsAssetsPath?.isNotEmpty() == true
    /**
     * Uses the same null-or-empty rule, applied to the masks path.
     */
    internal val supportsMasks
        get() = fenriroMasksAssetsPath?.isNotEmpty() == true
    /**
     * Beautification has no setting of its own; it is on exactly when masks are.
     */
    internal val supportsBeautificationEffect
        get() = supportsMasks
}

/*
 * Immutable result of license parsing: a flag for each feature, the allowed face count and effect
 * ids, an optional cloud URL and an optional validity window.
 */
package com.fenriro.sdk.core.license

import java.util.Date

data class License(
    val collectAnalytics: Boolean,
    val timeBombInfo: TimeBombInfo?,
    val supportsFaceAR: Boolean,
    val maxFaces: Int,
    val postProcessingEffects: Set<Long>,
    val arCloudUrl: String?,
    val supportsPip: Boolean,
    val isPlatformSupported: Boolean,
    val supportsFHD: Boolean,
    val supportsBgSeparation: Boolean,
    val supportsVeSdk: Boolean,
    val supportsPlaybackApi: Boolean,
    val supportsExportApi: Boolean,
    val supportsClosedCaptions: Boolean,
    val supportsAutoCut: Boolean,
    val supportsMusicLibrary: Boolean,
    val supportsSoundstripe: Boolean
) {
    /**
     * Validity window whose begin and end are dates at midnight, built by the parser from day,
     * month and year fields.
     */
    data class TimeBombInfo(
        val begin: Date,
        val end: Date
    )
}

/*
 * Declares an asynchronous producer of a Bundle that describes an export, built from optional
 * Parcelable input and a list of VideoInfo. The string keys for that bundle's entries are kept
 * alongside it.
 */
package com.fenriro.sdk.export.data

import android.os.Bundle
import android.os.Parcelable
import com.fenriro.sdk.ve.data.VideoInfo
import kotlinx.coroutines.Deferred as v0_2

interface ExportBundleProvider {
    /**
     * Returns a v0_2 (Deferred), so callers must await the result to get the Bundle.
     */
    fun createBundleAsync(inputData: Parcelable?, videosInfo: List<VideoInfo>): v0_2<Bundle>

    /**
     * Constant key strings used to store and read the export bundle's entries.
     */
    object Keys {
        const val EXTRA_EXPORT_INPUT_INFO = "export_input"
        const val EXTRA_EXPORT_OUTPUT_INFO = "export_output"
        const val EXTRA_EXPORT_ANALYTICS_DATA = "analytics"
        const val EXTRA_EXPORT_VIDEO_SOURCES = "video_sources"
        const val EXTRA_EXPORT_VIDEO_COUNT = "video_count"
        const val EXTRA_EXPORT_VIDEO_DURATION = "video_duration"
        const val EXTRA_EXPORT_RESOLUTIONS = "video_resolutions"
        const val EXTRA_CAMERA_EFFECTS = "camera_effects"
        const val EXTRA_EXPORT_EFFECTS = "post_processing_effects"
        const val EXTRA_VIDEO_START = "startTime"
        const val EXTRA_VIDEO_END = "endTime"
        const val EXTRA_VIDEO_DURATION = "duration"
        const val EXTRA_VIDEO_TYPE = "type"
        const val EXTRA_VIDEO_TITLE = "title"
    }
}

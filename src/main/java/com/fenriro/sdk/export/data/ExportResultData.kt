package com.fenriro.sdk.export.data

import com.fenriro.sdk.ve.data.VideoInfo

/**
 * Data model class for export result and associated video information.
 *
 * @property result The result of the export operation, either success or failure.
 * @property info Information about the video being exported.
 */
data class ExportResultData(
    val result: kotlin.Result<ExportedVideo>,
    val info: VideoInfo,
)

package com.fenriro.sdk.export.data

import android.net.Uri
import android.os.Parcelable
import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect

/**
 * Represents the parameters for exporting a video task.
 *
 * @param videoRanges The video timeline clip ranges for export.
 * @param effects The visual effects to be applied to the video.
 * @param musicEffects The list of music effects to be applied to the project.
 * @param videoVolume The volume of the video.
 * @param coverUri The URI of the cover image for the exported video.
 * @param coverFrameSize The size of the cover frame for the exported video.
 * @param aspect The aspect ratio for video creation.
 * @param videoResolution The resolution for exported videos resolution limit.
 * @param additionalExportData Additional custom export data, default is null.
 * @param doOnStart The callback function to be executed when the export process starts.
 */
data class ExportTaskParams internal constructor(
    val videoRanges: VideoRangeList,
    val effects: Effects,
    val musicEffects: List<MusicEffect>,
    val videoVolume: Float,
    var coverUri: Uri = Uri.EMPTY,
    val coverFrameSize: Size,
    val aspect: AspectRatio,
    val videoResolution: VideoResolution.Exact? = null,
    var additionalExportData: Parcelable? = null,
    var doOnStart: (() -> Unit)? = null
)

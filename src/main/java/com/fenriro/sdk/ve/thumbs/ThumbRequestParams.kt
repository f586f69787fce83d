package com.fenriro.sdk.ve.thumbs

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.Rotation

/**
 * What thumbnails to collect: their size and density, and the videos (with the part of each) to
 * take them from. Equal params make no new request.
 */
data class ThumbRequestParams(
    val config: ThumbsConfig,
    val videoRequestParams: List<ThumbVideoRequestParams>
) {
    /**
     * [numPerScreen] thumbnails cover [maxTotalDurationMs]; with [fillEntireScreen], videos shorter
     * than that are stretched over the whole screen.
     */
    data class ThumbsConfig(
        val width: Int,
        val height: Int,
        val numPerScreen: Int,
        val maxTotalDurationMs: Long,
        val fillEntireScreen: Boolean = true
    )

    data class ThumbVideoRequestParams(
        val uuid: ParcelUuid,
        val uri: Uri,
        val videoTimeRangeMs: LongRange,
        val rotation: Rotation = Rotation.ROTATION_0
    )
}

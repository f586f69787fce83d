/*
 * Data-class equality over all four fields lets it serve as a map key.
 */
package com.fenriro.sdk.ve.processing

import android.net.Uri

internal data class CacheKey(
    val uri: Uri,
    val isForVideo: Boolean,
    val isForStart: Boolean,
    val initialUs: Long
)

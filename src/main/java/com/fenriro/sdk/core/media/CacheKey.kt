/*
 * Identifies a cached entry by media uri and by whether it is video.
 */
package com.fenriro.sdk.core.media

import android.net.Uri

data class CacheKey(
    val uri: Uri,
    val isForVideo: Boolean
)

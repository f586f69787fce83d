/*
 * Interface through which a worker reports each thumbnail by uuid and index.
 */
package com.fenriro.sdk.ve.thumbs

import android.graphics.Bitmap
import android.os.ParcelUuid

interface ThumbCollectorWorkerCallback {
    fun handleThumbnailResult(uuid: ParcelUuid, index: Int, bitmap: Bitmap?)
}

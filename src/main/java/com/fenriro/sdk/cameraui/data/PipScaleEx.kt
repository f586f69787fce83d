package com.fenriro.sdk.cameraui.data

import android.graphics.PointF
import android.util.Size

/**
 * Moves a point given in [srcSize] pixels (the physical screen) into [dstSize] (the drawn frame),
 * each axis by its own ratio: on a 1080x2400 screen drawn at 720x1280, (108, 240) becomes (72, 128).
 */
internal fun scaleInSize(srcSize: Size, point: PointF, dstSize: Size): PointF =
    PointF(point.x * dstSize.width / srcSize.width, point.y * dstSize.height / srcSize.height)

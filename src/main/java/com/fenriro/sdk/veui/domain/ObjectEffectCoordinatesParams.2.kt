package com.fenriro.sdk.veui.domain

import android.util.Size

fun getCenterEffectCoordinatesParams(
    x: Float = -1f,
    y: Float = -1f,
    effectWidth: Int,
    effectHeight: Int,
    videoSize: Size,
    scale: Float = 1.0f,
    rotation: Float = 0.0f
): ObjectEffectCoordinatesParams {
    // Effects are centered inside the middle 80% of the video width; the 10% left margin is added
    // back in the returned x.
    val videoWidth = (videoSize.width * 0.8f)
    val effectStartX = if (x == -1f) ((videoWidth - effectWidth) / 2) else x
    // An effect wider than that band is shrunk to fit: width 1000, effect 1000 gives startX -100
    // and autoScale 800/1000 = 0.8.
    val autoScale = if (effectStartX < 0 && effectWidth != 0 && scale != 0F) (videoWidth / (effectWidth * scale)) else 1F
    val effectStartY = if (y == -1f) ((videoSize.height.toFloat() - effectHeight) / 2) else y
    return ObjectEffectCoordinatesParams(
        effectStartX + videoSize.width * 0.1f,
        effectStartY,
        effectWidth,
        effectHeight,
        scale * autoScale,
        rotation
    )
}

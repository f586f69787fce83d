package com.fenriro.android.sdk.camera

import java.nio.ByteBuffer

/** Receives the rendered frames as I420 planes, while frame readback is on. */
fun interface YuvFrameListener {
    fun onFrame(
        y: ByteBuffer, yStride: Int,
        u: ByteBuffer, uStride: Int,
        v: ByteBuffer, vStride: Int,
        width: Int, height: Int,
        extra: Any?
    )
}

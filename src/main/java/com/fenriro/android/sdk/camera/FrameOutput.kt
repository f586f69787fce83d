package com.fenriro.android.sdk.camera

import android.os.Handler
import android.os.Looper
import java.nio.ByteBuffer

/**
 * Hands what the render, recorder and snapshot threads produce to the [FrameSink] on the main
 * thread. Texture frames stay on the render thread: their texture is valid only there.
 */
class FrameOutput(private val sink: FrameSink) {

    private val mainHandler = Handler(Looper.getMainLooper())

    var textureFrameListener: ((textureId: Int, width: Int, height: Int, timestampNs: Long, matrix: FloatArray) -> Unit)? = null

    fun onPhotoReady(photo: ByteBuffer, width: Int, height: Int) =
        post { sink.onPhotoReady(photo, width, height) }

    fun onFpsChanged(fps: Int) = post { sink.onRenderFps(fps) }

    fun onRecordingProgress(durationMs: Long) = post { sink.onRecordingProgress(durationMs) }

    fun onRecordingFinished(info: RecordedVideoInfo) = post { sink.onRecordingFinished(info) }

    fun onRecordingCancelled() = post { sink.onRecordingCancelled() }

    fun onSnapshotSaved(path: String) = post { sink.onSnapshotSaved(path) }

    fun onTextureFrame(textureId: Int, width: Int, height: Int, timestampNs: Long, matrix: FloatArray) {
        textureFrameListener?.invoke(textureId, width, height, timestampNs, matrix)
    }

    private fun post(block: () -> Unit) {
        mainHandler.post(block)
    }
}

package com.fenriro.android.sdk.camera

import java.nio.ByteBuffer

/** The outputs of the render pipeline, delivered on the main thread by [FrameOutput]. */
interface FrameSink {
    fun onPhotoReady(photo: ByteBuffer, width: Int, height: Int)
    fun onRenderFps(fps: Int)
    fun onRecordingProgress(durationMs: Long)
    fun onRecordingFinished(info: RecordedVideoInfo)
    fun onRecordingCancelled()
    fun onSnapshotSaved(path: String)
}

/*
 * Each public method posts a lambda to the render thread's looper, so commands run there one at a
 * time in the order they were sent. Camera commands take a second hop, from the render thread to
 * the camera thread's RecordingHandler, so they run after any render command sent before them. The
 * thread is held through a weak reference: once it has been collected, posted commands do nothing.
 * As the FrameDispatcher, it turns each frame timestamp from the camera thread into a renderFrame
 * call.
 */
package com.fenriro.android.sdk.camera

import android.os.Handler
import android.os.Looper
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.PixelFormatType
import com.fenriro.sdk.core.params.ProcessImageParams
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.pip.params.PiPParamsComposition
import com.fenriro.sdk.core.gl.RenderBuffer
import java.lang.ref.WeakReference

/**
 * Runs commands on the render thread; camera commands go on to the camera thread. Made on the
 * render thread itself, after its looper is prepared.
 */
class RenderHandler(thread: RenderThread) : Handler(Looper.myLooper()!!), FrameDispatcher {

    /**
     * A weak reference, so a queued message does not keep the thread object alive.
     */
    private val threadRef = WeakReference(thread)

    private fun render(block: RenderThread.() -> Unit) {
        post { threadRef.get()?.block() }
    }

    /**
     * When getEncoderHandler returns null at the moment the message runs, the camera command is
     * dropped, not queued for later.
     */
    private fun camera(block: RecordingHandler.() -> Unit) = render { getEncoderHandler()?.block() }

    /**
     * Called from the camera thread for each frame pushed to the effect player; the drawing itself
     * happens on the render thread.
     */
    override fun sendDoFrame(timestampNanos: Long) = render { renderFrame(timestampNanos) }

    fun sendSurfaceCreated() = render { surfaceCreated() }

    fun sendSurfaceChanged(width: Int, height: Int) = render { surfaceChanged(width, height) }

    fun sendSurfaceDestroyed() = render { surfaceDestroyed() }

    fun sendShutdown() = render { shutdown() }

    fun sendOpenCamera(facing: CameraFacing, zoomPos: Int, useFlash: Boolean) = camera { openCamera(facing, zoomPos, useFlash) }

    fun sendCloseCamera() = camera { sendStop() }

    fun sendFlashEnabled(enabled: Boolean) = camera { setFlashEnabled(enabled) }

    fun sendZoom(zoomPos: Int) = camera { applyZoom(zoomPos) }

    fun sendAePoint(x: Float, y: Float, w: Int, h: Int) = camera { setAePoint(x, y, w, h) }

    fun sendFpsMode(mode: CameraFpsMode) = camera { setFpsMode(mode) }

    fun sendHighResPhoto() = camera { requestHighResPhoto() }

    /** A high-resolution photo goes through the effect and the colour effect. */
    fun sendProcessPhoto(photo: FullImageDataParams) =
        render { processPhoto(photo, PixelFormatType.RGBA, ProcessImageParams(false, null)) }

    /**
     * useHevc is passed through unchanged; what it selects is decided later by the recorder.
     */
    fun sendStartRecording(fileName: String, options: RecordingOptions, speed: Float, useHevc: Boolean) =
        render { startRecording(fileName, options, speed, useHevc) }

    /**
     * Sent by VideoRecorder from the muxer thread once its encoders and input surface exist.
     */
    fun sendStartRecordingSession(recorder: VideoRecorder) = render { startRecordingSession(recorder) }

    fun sendStopRecording() = render { stopRecording() }

    /**
     * Sent from the recorder's finally block, so it arrives after both a finished and a failed
     * recording.
     */
    fun sendStopEncoder() = render { stopEncoder() }

    fun sendLutPath(path: String?) = render { setLutPath(path) }

    fun sendLutIntensity(intensity: Float) = render { setLutIntensity(intensity) }

    fun sendPipComposition(composition: PiPParamsComposition) = render { setPipComposition(composition) }

    fun sendPipSource(params: PictureInPictureSourceParams) = render { addPipSource(params) }

    fun sendPipVolume(volume: Float) = render { setPipVolume(volume) }

    fun sendSeekPip(position: Long) = render { seekPip(position) }

    /**
     * Sent by SnapshotThread once it has read the pixels, so the buffer is freed on the render
     * thread rather than on the snapshot thread.
     */
    fun sendReleaseBuffer(buffer: RenderBuffer) = render { releaseBuffer(buffer) }
}

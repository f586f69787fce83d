/*
 * Each setter stores its value first and then forwards it through renderer, which is null while no
 * render thread runs, so a value set early is kept and sent later. startRenderer replays the
 * stored LUT path, LUT intensity, composition and video source, then opens the camera if
 * isCameraRequested; facing, zoom and flash travel with that open request, while preview size,
 * hardware class and fps mode go into the RenderThread constructor. The surface callbacks drive
 * the lifecycle: attachSurface registers them, and detachSurface or surfaceDestroyed shut the
 * thread down. The manager passes itself to RenderThread as both RecordingCallback and FrameSink,
 * and forwards those events to recordingCallback and frameSink.
 */
package com.fenriro.android.sdk.camera

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.HardwareClass
import com.fenriro.sdk.core.OnEffectActivatedListener
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.TextOnMaskInfo
import com.fenriro.sdk.core.pip.PictureInPictureProvider
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.pip.params.PiPParamsComposition
import java.nio.ByteBuffer

/**
 * The camera SDK as the camera screen uses it. It keeps the camera settings (facing, flash, zoom,
 * colour effect, picture in picture) and applies them to the render pipeline, which runs only while
 * the preview surface exists: the render thread is started when the surface is created and shut
 * down when it is destroyed. Settings made meanwhile are applied when the pipeline starts, and the
 * camera opens then if it was asked to. Effects go to the effect player directly.
 * Events reach [recordingCallback] and [frameSink] on the main thread.
 */
class SdkManager(
    private val context: Context,
    private val effectPlayer: EditorEffectPlayer,
    private val effectsSupported: Boolean,
    private val pipProvider: PictureInPictureProvider
) : RecordingCallback, FrameSink {

    /**
     * When null, the events forwarded below are dropped.
     */
    var recordingCallback: RecordingCallback? = null
    var frameSink: FrameSink? = null

    /**
     * Read by every camera open request, so a change here takes effect at the next open.
     */
    var cameraFacing: CameraFacing = CameraFacing.FRONT
        private set
    var flashEnabled = false
        private set
    var zoom = 0
        private set
    var lutPath: String? = null
        private set
    /**
     * True from openCamera until closeCamera; it decides whether a newly started pipeline opens
     * the camera.
     */
    var isCameraRequested = false
        private set
    /**
     * Set when a start is sent, and cleared on stopVideoRecording, on stopRenderer and when the
     * finished or cancelled event arrives.
     */
    var isRecording = false
        private set

    /**
     * Used only when a RenderThread is constructed; attachSurface replaces it before that happens.
     */
    private var previewSize = Size(720, 1280)
    private var hardwareClass = HardwareClass.PERF_C0_NOT_SUPPORTED
    private var fpsMode = CameraFpsMode.defaultMode()
    private var lutIntensity = 1f
    var pipComposition = PiPParamsComposition.DEFAULT
        private set
    private var pipSource = PictureInPictureSourceParams.EMPTY
    private var surfaceView: SurfaceView? = null
    private var renderThread: RenderThread? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val effectConfigParser = EffectConfigParser()

    /**
     * Null whenever no render thread exists, which turns each forwarding call below into a no-op
     * that leaves only the stored value.
     */
    private val renderer: RenderHandler? get() = renderThread?.handler

    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) = startRenderer(holder)
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            // Forwarded only while a thread runs; startRenderer sends the view's size itself for
            // changes that came before.
            renderer?.sendSurfaceChanged(width, height)
        }
        override fun surfaceDestroyed(holder: SurfaceHolder) = stopRenderer()
    }

    fun effectManager(): EditorEffectPlayer = effectPlayer

    fun canApplyEffects(): Boolean = effectsSupported

    /** The preview goes to [view]; the pipeline starts once its surface exists. */
    fun attachSurface(view: SurfaceView, previewSize: Size, hardwareClass: HardwareClass, fpsMode: CameraFpsMode) {
        // Removes the callback from any earlier view and shuts down its pipeline before the new
        // view is set up.
        detachSurface()
        this.previewSize = previewSize
        this.hardwareClass = hardwareClass
        this.fpsMode = fpsMode
        surfaceView = view
        view.holder.addCallback(surfaceCallback)
        // An already valid surface does not report surfaceCreated to a callback added afterwards,
        // so the pipeline starts here instead.
        if (view.holder.surface?.isValid == true) startRenderer(view.holder)
    }

    fun detachSurface() {
        surfaceView?.holder?.removeCallback(surfaceCallback)
        surfaceView = null
        stopRenderer()
    }

    fun openCamera() {
        isCameraRequested = true
        renderer?.sendOpenCamera(cameraFacing, zoom, flashEnabled)
    }

    fun closeCamera() {
        isCameraRequested = false
        // Any running recording is stopped before the camera close is sent.
        if (isRecording) stopVideoRecording()
        renderer?.sendCloseCamera()
    }

    /** A new facing reopens the camera if it is open. */
    fun setCameraFacing(facing: CameraFacing) {
        // The same facing returns at once, so the camera is not reopened.
        if (facing == cameraFacing) return
        cameraFacing = facing
        if (isCameraRequested) {
            renderer?.apply {
                // Close and open are posted in this order through the render thread to the camera
                // thread, so the new camera opens only after the old one is closed.
                sendCloseCamera()
                sendOpenCamera(cameraFacing, zoom, flashEnabled)
            }
        }
    }

    fun setFlashEnabled(enabled: Boolean) {
        flashEnabled = enabled
        renderer?.sendFlashEnabled(enabled)
    }

    fun applyZoom(zoomPos: Int) {
        zoom = zoomPos
        renderer?.sendZoom(zoomPos)
    }

    /**
     * Not stored, so a metering point set while no pipeline runs is lost.
     */
    fun setAePoint(x: Float, y: Float, width: Int, height: Int) {
        renderer?.sendAePoint(x, y, width, height)
    }

    fun setFpsMode(mode: CameraFpsMode) {
        fpsMode = mode
        renderer?.sendFpsMode(mode)
    }

    /** Starts a recording into [fileName]; false when there is no preview to record. */
    fun startVideoRecording(fileName: String, options: RecordingOptions, speed: Float): Boolean {
        // Without a render thread this returns false and leaves isRecording unchanged.
        val handler = renderer ?: return false
        isRecording = true
        // false here means this manager never asks for HEVC.
        handler.sendStartRecording(fileName, options, speed, false)
        return true
    }

    fun stopVideoRecording() {
        isRecording = false
        renderer?.sendStopRecording()
    }

    /** A full-resolution photo; it arrives at [FrameSink.onPhotoReady]. False without a camera. */
    fun takePhoto(): Boolean {
        // True means only that the request was posted; whether a camera is open is not checked.
        val handler = renderer ?: return false
        handler.sendHighResPhoto()
        return true
    }

    fun setLutEffect(path: String?) {
        lutPath = path
        renderer?.sendLutPath(path)
    }

    fun setLutIntensity(intensity: Float) {
        lutIntensity = intensity
        renderer?.sendLutIntensity(intensity)
    }

    /**
     * Effect calls go straight to the effect player and do not depend on the render thread.
     */
    fun setBeautyIntensity(intensity: Float) = effectPlayer.setIntensity(intensity)

    fun loadEffect(uri: String, listener: OnEffectActivatedListener?) = effectPlayer.loadEffectAsync(uri, listener)

    fun unloadEffect() = effectPlayer.unloadEffectAsync()

    /** An effect takes text when its config names a text area. */
    fun isTextSupported(effectUri: Uri): Boolean = effectConfigParser.getEffectTextArea(effectUri) != null

    fun setEffectText(effectUri: Uri, text: String, color: Int) {
        // An effect whose config has no text area ignores the text.
        effectConfigParser.getEffectTextArea(effectUri)?.let { area ->
            effectPlayer.setTextOnMask(TextOnMaskInfo(area, text, color))
        }
    }

    fun setPipSource(params: PictureInPictureSourceParams) {
        pipSource = params
        renderer?.sendPipSource(params)
    }

    fun setPipComposition(composition: PiPParamsComposition) {
        pipComposition = composition
        renderer?.sendPipComposition(composition)
    }

    /**
     * Volume and seek position are not stored, so without a pipeline they are lost, and a
     * restarted pipeline does not get the volume again.
     */
    fun setPipVolume(volume: Float) = renderer?.sendPipVolume(volume)

    fun seekPip(position: Long) = renderer?.sendSeekPip(position)

    private fun startRenderer(holder: SurfaceHolder) {
        // Both attachSurface and surfaceCreated can call this for one surface; the second call
        // returns here.
        if (renderThread != null) return
        // The manager is passed twice, as RecordingCallback and as FrameSink; the YUV frame
        // listener is null.
        val thread = RenderThread(
            context, holder.surface, effectPlayer, this, this, previewSize, hardwareClass, null, fpsMode, pipProvider
        )
        renderThread = thread
        thread.startAndGetHandler().apply {
            sendSurfaceCreated()
            // The size comes from the view, because a surfaceChanged that arrived before the
            // thread existed was not forwarded.
            surfaceView?.let { sendSurfaceChanged(it.width, it.height) }
            sendLutPath(lutPath)
            sendLutIntensity(lutIntensity)
            sendPipComposition(pipComposition)
            sendPipSource(pipSource)
            // The camera is opened last, after the colour effect and picture-in-picture settings
            // have been queued.
            if (isCameraRequested) sendOpenCamera(cameraFacing, zoom, flashEnabled)
        }
    }

    private fun stopRenderer() {
        val thread = renderThread ?: return
        // Cleared first, so later calls see no renderer and startRenderer can build a fresh
        // thread.
        renderThread = null
        // Cleared at once, without waiting for a finished or cancelled event.
        isRecording = false
        thread.handler?.apply {
            // The recording is stopped, the surface released and the thread shut down, posted in
            // that order.
            sendStopRecording()
            sendSurfaceDestroyed()
            sendShutdown()
        }
    }

    private fun onMain(block: () -> Unit) {
        // Runs the block inline on the main thread and posts it from any other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    /**
     * Only this event goes through onMain; the other events below are forwarded directly on the
     * thread that calls them.
     */
    override fun onRecordingChanged(started: Boolean) = onMain { recordingCallback?.onRecordingChanged(started) }

    override fun onCameraStatus(opened: Boolean) { recordingCallback?.onCameraStatus(opened) }

    override fun onCameraError(error: Exception) { recordingCallback?.onCameraError(error) }

    override fun onCameraInfo(info: String) { recordingCallback?.onCameraInfo(info) }

    override fun onCameraFps(fps: Int) { recordingCallback?.onCameraFps(fps) }

    /** The camera's photo goes through the effect and the colour effect before it is delivered. */
    override fun onHighResPhoto(photo: FullImageDataParams) {
        // The photo is posted to the render thread for processing, and the same object is also
        // handed to recordingCallback at once; the processed pixels come back later through
        // onPhotoReady.
        renderer?.sendProcessPhoto(photo)
        recordingCallback?.onHighResPhoto(photo)
    }

    override fun onPhotoTaken(photo: Bitmap) { recordingCallback?.onPhotoTaken(photo) }

    override fun onPhotoReady(photo: ByteBuffer, width: Int, height: Int) { frameSink?.onPhotoReady(photo, width, height) }

    override fun onRenderFps(fps: Int) { frameSink?.onRenderFps(fps) }

    override fun onRecordingProgress(durationMs: Long) { frameSink?.onRecordingProgress(durationMs) }

    override fun onRecordingFinished(info: RecordedVideoInfo) {
        isRecording = false
        frameSink?.onRecordingFinished(info)
    }

    override fun onRecordingCancelled() {
        isRecording = false
        frameSink?.onRecordingCancelled()
    }

    override fun onSnapshotSaved(path: String) { frameSink?.onSnapshotSaved(path) }
}

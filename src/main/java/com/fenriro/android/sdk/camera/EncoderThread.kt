package com.fenriro.android.sdk.camera

import android.content.Context
import android.util.Size
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.HardwareClass
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.threads.BaseWorkThread

/**
 * The camera thread: the camera device is made here, so its callbacks and the frames it pushes to
 * the effect player run on this thread's looper. Each frame pushed is announced to the render
 * thread through [frameDispatcher].
 */
class EncoderThread(
    private val eglCore: EglCore,
    private val cameraEvents: CallbackWrapper,
    private val frameDispatcher: FrameDispatcher,
    private val context: Context,
    private val effectPlayer: EditorEffectPlayer,
    private val surfaceSize: Size,
    private val hardwareClass: HardwareClass,
    private val yuvFrameListener: YuvFrameListener?,
    private val fpsMode: CameraFpsMode
) : BaseWorkThread<RecordingHandler>("CameraThread") {

    internal lateinit var camera: CameraController

    override fun preRunInit() {
        camera = Camera2(cameraEvents, frameDispatcher, context, effectPlayer, surfaceSize, hardwareClass, yuvFrameListener, fpsMode)
        camera.prepare()
    }

    override fun constructHandler(): RecordingHandler = RecordingHandler(this)
}

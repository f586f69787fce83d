/*
 * Runs a dedicated GL work thread that plays a video through PlayerWrapper and draws each frame,
 * with visual effects, onto the surface of a SurfaceHolder. Surface callbacks arrive on the main
 * thread and are posted through mHandler. The handle* methods are the work-thread side of those
 * posts. Player frame and state listeners feed processUpdatedPosition, which reads the current
 * time bundle, renders the latest frame through GLEffectsDrawer and swaps the window surface.
 * preRunInit creates the EGL context, an offscreen surface, the mask renderer and the drawer
 * before any handle* call needs them, and postRunClear releases them again. release stops the
 * player first and shuts the thread down only once the player reports it is done.
 */
package com.fenriro.sdk.playback.internal

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.ext.replaceWith
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.gl.OffscreenSurface
import com.fenriro.sdk.core.gl.RenderBuffer
import com.fenriro.sdk.core.gl.WindowSurface
import com.fenriro.sdk.core.media.ReleasableObject
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.core.threads.BaseWorkThread
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.effects.watermark.BitmapWatermarkBuilder
import com.fenriro.sdk.ve.effects.watermark.ExpiredTokenWatermarkProvider
import com.fenriro.sdk.ve.effects.watermark.WatermarkAlignment
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.VideoEditorLicenceUtils
import com.fenriro.sdk.ve.ext.withWatermark
import com.fenriro.sdk.ve.render.GLEffectsDrawer
import com.fenriro.sdk.ve.render.IMaskRenderer
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.render.OnEffectLoadingListener
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch

internal class VideoPlayerThread @MainThread constructor(
    private val maskFactory: IMaskRendererFactory,
    private val durationHelper: DurationHelper,
    private val context: Context,
    private val playerWrapper: PlayerWrapper,
    drawSize: Size
) : BaseWorkThread<VideoPlayerHandler>("VideoPlayerThread"), ReleasableObject {

    companion object {
        private const val TAG = "VideoPlayerThread"

        /**
         * Compared in updateViewport against the draw size's width/height ratio. For 1080x1920 the
         * ratio is 0.5625, which is not greater than this value, so FIT_SCREEN_HEIGHT uses height
         * alignment. For 1920x1080 the ratio is about 1.78, so the frame is zoomed inside.
         */
        private const val MAX_FIT_HEIGHT_ASPECT = 9 / 16.0

        init {
            // Runs once, when the class is first initialized, so the native library is loaded
            // before any instance can render.
            System.loadLibrary("native-ve-sdk")
        }
    }

    private var videoPlayerCallback: VideoPlayer.Callback? = null
    private var maskEffectsListener: VideoPlayer.MaskEffectsListener? = null

    private var drawSize = drawSize
    /**
     * A single viewport object that updateViewport mutates in place. The same instance is passed
     * to every on-screen draw and to onViewportChanged, so callers see later changes through it.
     */
    private val screenViewport = GlViewport(drawSize)
    /**
     * Zero until the first surfaceChanged. updateViewport fits drawSize into these values.
     */
    private var surfaceWidth = 0 // for scaling
    private var surfaceHeight = 0

    private var scaleType = PlayerScaleType.FIT_SCREEN_HEIGHT

    // Orchestrated only by Handler Thread
    private var windowSurface: WindowSurface? = null
    private var offscreenSurface: OffscreenSurface? = null
    private var eglCore: EglCore? = null

    private var glEffectsDrawer: GLEffectsDrawer? = null
    private var maskRenderer: IMaskRenderer? = null

    private val speedEffects: MutableList<SpeedTimedEffect> = mutableListOf()
    private val visualEffects: MutableList<VisualTimedEffect> = mutableListOf()
    private val autcutEffects: MutableList<VisualTimedEffect> = mutableListOf()
    /**
     * The most recent frame from the player. Every redraw (surface change, effects change, resize,
     * screenshot) reuses it, and nothing is drawn until the first frame arrives.
     */
    private var latestFrame: PlayerVideoFrameListener.Frame? = null
    private val supportedFxEffects: List<VideoEffectProvider<EffectDrawable>> =
        VideoEffectsHelper.takeAvailableFxEffects(context)
    private val supportedSpeedEffects: List<VideoEffectProvider<EffectDrawable>> =
        VideoEffectsHelper.takeAvailableSpeedEffects(context)

    private val playerWrapperListener = object : PlayerWrapper.Listener {
        override fun onStateChanged(state: PlayerState) {
            videoPlayerCallback?.onPlayStateChanged(state)
            // On FINISHED the last frame is drawn again with notifyPosition set, so the client
            // also receives the final position.
            if (state == PlayerState.FINISHED) {
                processUpdatedPosition(notifyPosition = true, flipVertical = false, drawFrameToSurface = true, viewport = screenViewport, frameBufferId = 0)
            }
        }

        override fun onError(e: PlaybackError) {
            videoPlayerCallback?.onVideoPlaybackError(e)
        }
    }

    private val playerFrameListener = object : PlayerVideoFrameListener {
        override fun onBeginVideoFrameReceive() {
            // NOP
        }

        override fun onVideoFrameReceived(frame: PlayerVideoFrameListener.Frame?) {
            latestFrame = frame
            // Every received frame is stored and drawn at once, and the position callback fires
            // once per frame.
            processUpdatedPosition(notifyPosition = true, flipVertical = false, drawFrameToSurface = true, viewport = screenViewport, frameBufferId = 0)
        }
    }

    private val glEffectErrorListener = GLEffectsDrawer.ErrorListener { effectId ->
        playerWrapperListener.onError(
            PlaybackError.Effects(effectId, "Error while create effect renderer")
        )
    }

    private val effectLoadingListener = object : OnEffectLoadingListener {
        override fun onEffectLoadingStart(path: String) {
            maskEffectsListener?.onEffectInitialActivationStart(path)
        }

        override fun onEffectLoaded(path: String) {
            maskEffectsListener?.onEffectInitialActivationDone(path)
        }
    }

    private val surfaceHolderCallback = object : SurfaceHolder.Callback {

        @MainThread
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            mHandler.sendSurfaceChanged(width, height)
        }

        @MainThread
        override fun surfaceCreated(holder: SurfaceHolder) {
            mHandler.sendSurfaceCreated(holder.surface)
        }

        @MainThread
        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // Android may free the Surface as soon as surfaceDestroyed returns, so the main thread
            // blocks here until the work thread has released its WindowSurface.
            val surfaceReleaseBarrier = CountDownLatch(1)
            val posted = mHandler.sendSurfaceDestroyed(surfaceReleaseBarrier)
            // It waits only if the message was actually queued. Without a queued message nothing
            // would count the latch down, and await would never return.
            if (posted) {
                surfaceReleaseBarrier.await()
            }
        }
    }

    /**
     * Converts the player's window-relative time bundle into the total visual position and pushes
     * both positions back into the player. It returns null, skipping the notification and any
     * drawing, when the player has no current bundle.
     */
    private fun processPlayerPosition(notifyPosition: Boolean): TimeBundle? {
        val bundle = playerWrapper.getCurrentTimeBundle() ?: return null
        val visualDuration = durationHelper.getTotalPositionFromWindowPosition(bundle.window, bundle.time)
        playerWrapper.updatePlayerPosition(durationHelper.getPositionMsFromTimeBundle(bundle), visualDuration)
        if (notifyPosition) {
            videoPlayerCallback?.onVideoPositionChanged(visualDuration)
        }
        return bundle
    }

    private fun processUpdatedPosition(
            frameBufferId: Int = 0,
            flipVertical: Boolean,
            drawFrameToSurface: Boolean,
            viewport: GlViewport,
            notifyPosition: Boolean = false
    ) {
        // Drawing needs a window surface, a received frame and a time bundle. If any one is
        // missing, the call does nothing, including for screenshots that render into an off-screen
        // framebuffer.
        val localWindowSurface = windowSurface ?: return
        val frame = latestFrame ?: return
        val currentTimeBundle = processPlayerPosition(notifyPosition) ?: return
        // The effects drawer takes the position in seconds as a float, derived from the
        // millisecond position of the bundle.
        val time = CoreTimeUtils.milli2sec(durationHelper.getPositionMsFromTimeBundle(currentTimeBundle).toLong()).toFloat()
        if (frame is PlayerVideoFrameListener.Frame.Rgb) {
            glEffectsDrawer?.drawExternalTexture(time, frame.tex, currentTimeBundle, viewport, frame.params, frameBufferId, flipVertical)
        }
        else if (frame is PlayerVideoFrameListener.Frame.Yuv) {
            glEffectsDrawer?.drawOnBuffers(time, frame.params, frame.textures, frame.data,
                                           currentTimeBundle, viewport, frameBufferId, flipVertical)
        }

        // Off-screen renders such as screenshots pass false, so the window surface is left
        // untouched.
        if (drawFrameToSurface) {
            localWindowSurface.setPresentationTime(System.nanoTime())
            localWindowSurface.swapBuffers()
        }
    }

    /**
     * Set visual or speed filters
     */
    private fun setEffects(effects: Effects) {
        // Filter effects with unsupported FX recipes (type 1 is FX, type 3 is speed)
        var filteredEffects = effects.filter { oneEffect ->
            when (oneEffect.drawable.type) {
                1 -> supportedFxEffects.any { oneEffect.drawable.javaClass == it.clazz }

                3 -> supportedSpeedEffects.any { oneEffect.drawable.javaClass == it.clazz }

                else -> true
            }
        }

        // Without playback API support, a centered bitmap watermark is appended to the filtered
        // effects before they are stored.
        if (!VideoEditorLicenceUtils.supportsPlaybackApi) {
            filteredEffects = filteredEffects.withWatermark(
                BitmapWatermarkBuilder(ExpiredTokenWatermarkProvider(context)),
                WatermarkAlignment.Center
            )
        }

        // The stored lists are replaced in place rather than reassigned. A drawer built in
        // handleSetRenderSize receives these same list objects.
        speedEffects.replaceWith(filteredEffects.speedStack)
        visualEffects.replaceWith(filteredEffects.visualStack)
        autcutEffects.replaceWith(filteredEffects.autocutStack)
        glEffectsDrawer?.setEffects(filteredEffects.visualStack, filteredEffects.autocutStack)
        playerWrapper.setSpeed(speedEffects)
        // Redraws the current frame so the new effects show even while paused. The position is not
        // reported because it has not moved.
        processUpdatedPosition(notifyPosition = false, flipVertical = false, drawFrameToSurface = true, viewport = screenViewport, frameBufferId = 0)
    }

    /**
     * Update GL viewport
     */
    private fun updateViewport() {
        val widthHeightRatio = drawSize.width.toDouble() / drawSize.height
        // CENTER_INSIDE always zooms inside. FIT_SCREEN_HEIGHT aligns by height only when the draw
        // size is no wider than MAX_FIT_HEIGHT_ASPECT allows.
        if ((scaleType == PlayerScaleType.CENTER_INSIDE || widthHeightRatio > MAX_FIT_HEIGHT_ASPECT)) {
            GlViewport.setViewportZoomInside(screenViewport, surfaceWidth, surfaceHeight, drawSize.width, drawSize.height)
        }
        else {
            GlViewport.setViewportHeightAlign(screenViewport, surfaceWidth, surfaceHeight, drawSize.width, drawSize.height)
        }
        videoPlayerCallback?.onViewportChanged(screenViewport)
    }

    fun setSurfaceHolder(holder: SurfaceHolder) {
        holder.addCallback(surfaceHolderCallback)
    }

    fun clearSurfaceHolder(holder: SurfaceHolder) {
        holder.removeCallback(surfaceHolderCallback)
    }

    fun setupCallback(callback: VideoPlayer.Callback?) {
        videoPlayerCallback = callback
    }

    /**
     * Applies an empty Effects, which clears the speed, visual and autocut stacks and resets
     * player speed.
     */
    fun clearVisualEffects() = setEffects(Effects())

    @WorkerThread
    override fun constructHandler(): VideoPlayerHandler = VideoPlayerHandler(this)

    /**
     * Process Listener Actions on Handler Thread
     */

    @WorkerThread
    fun handleSurfaceChanged(width: Int, height: Int) {
        Log.d(TAG, "Custom handleSurfaceChanged. New width:$width height:$height")
        surfaceWidth = width
        surfaceHeight = height
        updateViewport()

        // Draws and swaps twice, reporting the position on each pass.
        for (i in 0 until 2) {
            processUpdatedPosition(notifyPosition = true, flipVertical = false, drawFrameToSurface = true, viewport = screenViewport, frameBufferId = 0)
        }
    }

    @WorkerThread
    fun handleSurfaceCreated(surface: Surface) {
        Log.d(TAG, "Custom handleSurfaceCreated")
        // Any previous window surface is released before a new one replaces it.
        windowSurface?.release()
        windowSurface = if (surface.isValid) {
            WindowSurface(requireNotNull(eglCore), surface, false)
        }
        else {
            null
        }
        (windowSurface ?: offscreenSurface)?.makeCurrent()
    }

    @WorkerThread
    fun handleSurfaceDestroyed(barrier: CountDownLatch) {
        Log.d(TAG, "Custom handleSurfaceDestroyed. Release surface = $windowSurface")
        // The drawer is told first, while the window surface is still alive. The latch is counted
        // down last, so the main thread resumes only after the surface is released and the
        // offscreen surface is current.
        glEffectsDrawer?.onSurfaceDestroyed()
        windowSurface?.release()
        windowSurface = null
        offscreenSurface?.makeCurrent()
        barrier.countDown()
    }

    fun handleSetEffects(newEffects: Effects) = setEffects(newEffects)

    fun handlePlay(isRepeat: Boolean) {
        // With a total duration of zero there is nothing to play, and the call is ignored.
        if (durationHelper.getTotalDuration() == 0) {
            return
        }
        // A finished player is rewound first, so play starts from the beginning instead of the
        // end.
        if (playerWrapper.isEnded()) {
            playerWrapper.rewind()
        }
        playerWrapper.play(isRepeat)
    }

    fun handlePause() {
        playerWrapper.pause()
    }

    fun handleEnableSpeedEffects(value: Boolean) {
        playerWrapper.setSpeedEnabled(value)
    }

    fun handleScaleType(scaleType: PlayerScaleType) {
        this.scaleType = scaleType
        updateViewport()
    }

    fun isPlaying() = playerWrapper.isPlaying()

    fun handleSetMaskEffectsListener(listener: VideoPlayer.MaskEffectsListener?) {
        maskEffectsListener = listener
    }

    fun handleTakeScreenshot() {
        val width = drawSize.width
        val height = drawSize.height

        // The frame is rendered at drawSize into its own framebuffer, not at the surface's
        // viewport. flipVertical is true because glReadPixels returns rows from the bottom-left
        // origin, while the Bitmap is filled top-down.
        val renderBuffer = RenderBuffer.prepareFrameBuffer(drawSize.width, drawSize.height, false)
        val viewport = GlViewport(0, 0, width, height)
        processUpdatedPosition(notifyPosition = false, flipVertical = true, drawFrameToSurface = false, viewport = viewport, frameBufferId = renderBuffer.frameBufferId)

        // Four bytes per RGBA pixel: a 720x1280 draw size needs 3,686,400 bytes.
        val buffer: ByteBuffer = ByteBuffer.allocateDirect(width * height * 4) // * sizeof(RGBA)
                .order(ByteOrder.LITTLE_ENDIAN)
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
        // The pixels are read before the framebuffer is released.
        renderBuffer.release()

        (buffer as Buffer).rewind()
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bmp.copyPixelsFromBuffer(buffer)
        videoPlayerCallback?.onScreenshotTaken(bmp)
    }

    fun handleSetMusicEffects(effects: List<MusicEffect>) {
        playerWrapper.setMusicEffects(effects)
    }

    fun handleSetLutIntensity(intensity: Float) {
        glEffectsDrawer?.setLutIntensity(intensity)
    }

    fun handleEnableObjectEffects(value: Boolean) {
        glEffectsDrawer?.setEnableDrawObjects(value)
    }

    fun handleVideoRanges(videoRanges: List<VideoRecordRange>, rawVideoPosition: Int) {
        durationHelper.setVideoRanges(videoRanges)
        // A raw position of -1 means no position is passed, so the player receives a null bundle.
        val timeBundle = if (rawVideoPosition == -1) {
            null
        } else {
            durationHelper.getTimeBundleFromTotalPosition(rawVideoPosition)
        }
        val newDurations = playerWrapper.putVideoRanges(videoRanges, timeBundle)
        videoPlayerCallback?.onRangeDurationsMsUpdated(newDurations)
    }

    fun handleSetRenderSize(renderSize: Size) {
        // An unchanged size returns early, so the drawer is not rebuilt needlessly.
        if (drawSize == renderSize) {
            return
        }
        drawSize = renderSize

        // Reset renderer. New video size can not be set
        glEffectsDrawer?.release()

        // Throws if called before preRunInit has created the mask renderer.
        val maskRenderer = requireNotNull(maskRenderer)
        // The mask renderer gets the shorter side: a 1080x1920 size gives 1080.
        maskRenderer.setDrawResolution(minOf(drawSize.width, drawSize.height))
        // The rebuilt drawer receives the current visual and autocut lists, so effects applied
        // before the resize survive. preRunInit passes null here because no effects exist yet.
        glEffectsDrawer = GLEffectsDrawer.getEffectsDrawer(
            maskRenderer,
            durationHelper,
            visualEffects,
            autcutEffects,
            drawSize.width,
            drawSize.height,
            true
        ).also { renderer ->
            renderer.setErrorListener(glEffectErrorListener)
            renderer.setEffectLoadingListener(effectLoadingListener)
        }

        playerWrapper.setDrawSize(drawSize)
        updateViewport()
        processUpdatedPosition(notifyPosition = false, flipVertical = false, drawFrameToSurface = true, viewport = screenViewport, frameBufferId = 0)
    }

    fun handleSeekTo(seekToTime: Int) {
        val nTimeBundle = durationHelper.getTimeBundleFromTotalPosition(seekToTime)
        playerWrapper.seekTo(nTimeBundle)
    }

    fun handleVideoVolume(newVolume: Float) = playerWrapper.setVideoVolume(newVolume)

    /**
     * Render thread preparing and releasing
     */

    @WorkerThread
    override fun preRunInit() {
        Log.d(TAG, "preRunInit, optimal video size = $drawSize")

        // GL calls below need a current context, so the EGL core and the offscreen surface come
        // first.
        eglCore = EglCore(null, EglCore.FLAG_TRY_GLES3)

        // Small offscreen surface keeps the EGL context current without a window surface
        offscreenSurface = OffscreenSurface(requireNotNull(eglCore), 32, 32).apply {
            makeCurrent()
        }

        // setup GL state
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
        BnBGLUtils.setupBlend()
        BnBGLUtils.checkGlErrorNoException("prepareGl")

        // A null mask renderer aborts initialization with an exception. The drawer is built on top
        // of it, so it must be created after it.
        maskRenderer = requireNotNull(maskFactory.createMaskRenderer(drawSize.width, drawSize.height, ConsistencyMode.SYNCHRONOUS)).also {
            // Prepare effects renderer
            glEffectsDrawer = GLEffectsDrawer.getEffectsDrawer(
                it,
                durationHelper,
                null,
                null,
                drawSize.width,
                drawSize.height,
                true
            ).also { renderer ->
                renderer.setErrorListener(glEffectErrorListener)
                renderer.setEffectLoadingListener(effectLoadingListener)
            }
        }

        // The player is started last, once the drawer that its frame listener uses exists.
        playerWrapper.init(playerFrameListener)
        playerWrapper.setListener(playerWrapperListener)
        playerWrapper.setDrawSize(drawSize)
    }

    @WorkerThread
    override fun postRunClear() {
        Log.d(TAG, "postRunClear")
        BnBGLUtils.checkGlErrorNoException("releaseGl start")

        // Surfaces and GL objects are released while the EGL core still exists. The context is
        // made non-current before the core itself is released.
        windowSurface?.release()
        windowSurface = null

        offscreenSurface?.release()
        offscreenSurface = null

        maskRenderer?.release()
        maskRenderer = null

        glEffectsDrawer?.release()
        glEffectsDrawer = null

        eglCore?.makeNothingCurrent()
        eglCore?.release()
        eglCore = null

        // The handler is released last, after every GL object has been freed.
        releaseHandler()
    }

    /**
     * ReleasableObject implementation
     */
    override fun release() {
        Log.d(TAG, "Release")
        // Both client listeners are cleared first, so no callbacks reach the client after release.
        maskEffectsListener = null
        videoPlayerCallback = null
        // The thread is shut down only from the player's release completion, so postRunClear runs
        // after the player has stopped.
        playerWrapper.release {
            shutdown()
        }
    }
}

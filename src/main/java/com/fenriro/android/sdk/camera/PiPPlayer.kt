/*
 * Holds the GL drawers and both sources of a picture-in-picture frame. setSources and
 * setComposition supply the inputs, init creates the drawers before draw can draw anything, and
 * release frees what init made. draw walks the composition's params in list order, so a later
 * entry is drawn over an earlier one, and it resets the viewport to the whole surface at the end.
 * play starts the video only once; stop clears that state so the next play starts it again.
 */
package com.fenriro.android.sdk.camera

import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.core.encoding.AudioDataSender
import com.fenriro.sdk.core.encoding.AudioEncodeData
import com.fenriro.sdk.core.gl.draw.GLDrawTextureRGB
import com.fenriro.sdk.core.pip.PictureInPictureSource
import com.fenriro.sdk.core.pip.params.PiPParamsComposition
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType

/**
 * Composes the camera picture and the picture-in-picture video into the bound framebuffer, each
 * into the rectangle the composition gives it for the [surfaceSize]. Without a video only the
 * camera is drawn, over the whole frame.
 */
class PiPPlayer(private val surfaceSize: Size) {

    /**
     * Used until setComposition replaces it; it decides which sources are drawn, in what order and
     * where.
     */
    private var composition: PiPParamsComposition = PiPParamsComposition.DEFAULT
    /**
     * Stays null until setSources; while it is null, draw returns before drawing anything.
     */
    private var cameraSource: TextureSource? = null
    private var pipSource: PictureInPictureSource? = null
    private var cameraDrawer: GLDrawTextureRGB? = null
    private var videoDrawer: GLDrawTextureRGB? = null
    /**
     * Chosen in draw for frames whose isTextureExternal is true; the other video frames use
     * videoDrawer.
     */
    private var externalVideoDrawer: GLDrawTextureRGB? = null
    /**
     * Keeps repeated play calls from restarting the video source on every frame.
     */
    private var playing = false

    fun setComposition(composition: PiPParamsComposition) {
        this.composition = composition
    }

    fun setSources(camera: TextureSource, pip: PictureInPictureSource?) {
        cameraSource = camera
        pipSource = pip
    }

    /**
     * The drawers exist only after this call; before it, draw still sets viewports but each drawer
     * call is skipped on null.
     */
    fun init() {
        cameraDrawer = GLDrawTextureRGB(false)
        videoDrawer = GLDrawTextureRGB(false)
        externalVideoDrawer = GLDrawTextureRGB(true)
        pipSource?.init()
    }

    /**
     * Wraps the source's audio parameters in a one-element list with Uri.EMPTY; no source, or a
     * source without audio parameters, gives AudioEncodeData.empty.
     */
    fun getEncodeParams(): AudioEncodeData =
        pipSource?.audioEncodeParams?.let { AudioEncodeData(listOf(it), android.net.Uri.EMPTY) } ?: AudioEncodeData.empty

    fun prepareToPlay() {
        pipSource?.prepareToPlay()
    }

    /**
     * Without a video source the player counts as ready at once.
     */
    fun isReadyToPlay(): Boolean = pipSource?.isReadyToPlay ?: true

    /** Starts the video with the recording; later frames keep it playing. */
    fun play(target: AudioDataSender?, timestampNs: Long) {
        // Only the first call after construction or stop reaches the source, and it starts the
        // video at position 0 whatever timestampNs is.
        if (!playing) {
            playing = true
            pipSource?.play(target, 0)
        }
    }

    fun draw(timestampNs: Long) {
        // With no camera source this returns early, so onUpdateFinished is not called and the
        // viewport is left as it was.
        val camera = cameraSource ?: return
        composition.params.forEach { source ->
            when (source.type) {
                PiPParamsSourceType.CAMERA -> {
                    viewport(source.drawData(surfaceSize, camera.size).rect)
                    cameraDrawer?.draw(false, camera.textureId)
                }
                PiPParamsSourceType.EXTRA -> {
                    // A null frame, or no video source, skips only this entry; return@forEach
                    // moves on to the next one.
                    val frame = pipSource?.update(timestampNs) ?: return@forEach
                    viewport(source.drawData(surfaceSize, Size(frame.width, frame.height)).rect)
                    val drawer = if (frame.isTextureExternal) externalVideoDrawer else videoDrawer
                    drawer?.draw(frame.isFlipVertical, frame.textureId)
                }
            }
        }
        // Called once per draw after every entry, whether or not the composition has an EXTRA
        // entry.
        pipSource?.onUpdateFinished()
        GLES20.glViewport(0, 0, surfaceSize.width, surfaceSize.height)
    }

    fun seekTo(position: Long) {
        pipSource?.seekTo(position)
    }

    fun stop() {
        playing = false
        pipSource?.stop()
    }

    fun release() {
        pipSource?.release()
        cameraDrawer?.release()
        videoDrawer?.release()
        externalVideoDrawer?.release()
    }

    /** GL counts rows from the bottom, the rectangles from the top. */
    private fun viewport(rect: android.graphics.Rect) {
        // Example: surface height 1280 and a rect with top 100 and bottom 400 give y = 1280 - 400
        // = 880 and a height of 300.
        GLES20.glViewport(rect.left, surfaceSize.height - rect.bottom, rect.width(), rect.height())
    }
}

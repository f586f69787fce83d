/*
 * Declares what an effect player must offer the video editor. This covers playback control,
 * surface created, changed and destroyed callbacks with sizes, and loading or unloading effects by
 * path, either directly or asynchronously with an optional activation listener. It also covers
 * drawing, pixel readback, processing and pushing image frames with or without a frame number, and
 * querying effect info. Effect settings include intensity, text on mask, blur, effect size,
 * external camera texture and render consistency mode. Touch input arrives through a
 * View.OnTouchListener and an optional EditorInputManager.
 */
package com.fenriro.sdk.core

import android.view.View
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.PixelFormatType
import com.fenriro.sdk.core.params.ProcessImageParams
import com.fenriro.sdk.core.params.TextOnMaskInfo

/**
 * Base Effect Player interface for Video Editor SDK
 */
interface EditorEffectPlayer {
    val inputManager: EditorInputManager?

    fun getOnTouchListener(): View.OnTouchListener

    fun playbackPlay()

    fun playbackPause()

    fun playbackStop()

    fun surfaceCreated(width: Int, height: Int)

    fun surfaceChanged(width: Int, height: Int)

    fun surfaceDestroyed()

    fun loadEffect(path: String)

    fun loadEffectAsync(path: String, listener: OnEffectActivatedListener?)

    fun unloadEffect()

    fun unloadEffectAsync()

    fun setUseExtCamTex(useExtCamTex: Boolean)

    fun readPixels(w: Int, h: Int): java.nio.ByteBuffer?

    fun captureBlit(w: Int, h: Int)

    fun destroy()

    fun draw(): Long

    fun processImage(fullImageData: FullImageDataParams, pixelFormat: PixelFormatType, params: ProcessImageParams): java.nio.ByteBuffer?

    fun pushFrameWithNumber(frame: FullImageDataParams, frameNumber: Long)

    fun pushFrame(frame: FullImageDataParams)

    fun getArEffectInfo(path: String): ArEffectInfo

    fun setExternalCameraTexture(textureId: Int, texWidth: Int, texHeight: Int)

    fun enableBlur()

    fun setEffectSize(width: Int, height: Int)

    fun invokeAction(actionName: String)

    fun setTextOnMask(info: TextOnMaskInfo)

    fun setIntensity(intensity: Float)

    fun setRenderConsistencyMode(mode: ConsistencyMode)
}

/*
 * Adapts the engine's EffectPlayer to the EditorEffectPlayer interface. Playback, surface and
 * capture calls pass straight through, while frames, pixel formats and consistency modes are first
 * converted by FenriroClassFactory. Effect-level commands (text, intensity, arbitrary actions,
 * blur) go as script calls to the effect the EffectManager reports as current. Two pieces of state
 * live between calls: the one activation listener wrapper registered by loadEffectAsync, and the
 * blur flag that only later async loads read.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.net.Uri
import android.view.View
import com.fenriro.sdk.Recycler
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.OnEffectActivatedListener
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.PixelFormatType
import com.fenriro.sdk.core.params.ProcessImageParams
import com.fenriro.sdk.core.params.TextOnMaskInfo
import com.fenriro.sdk.core.params.effectPlayerMessage
import com.fenriro.sdk.effect_player.EffectActivatedListener
import com.fenriro.sdk.effect_player.EffectManager
import com.fenriro.sdk.effect_player.EffectPlayer
import com.fenriro.sdk.manager.FenriroSdkTouchListener
import java.nio.ByteBuffer

internal class FenriroEffectPlayer(
    private val effectPlayer: EffectPlayer,
    private val effectConfigParser: EffectConfigParser
) : EditorEffectPlayer {

    companion object {
        /**
         * Applied once in init, so every effect this player loads starts muted.
         */
        private const val VOLUME_OFF = 0.0f
    }

    /**
     * Remembers the wrapper last registered with the EffectManager so the next async load or
     * unloadEffect can unregister it before anything else is added.
     */
    private var effectActivatedListener: EffectActivatedListener? = null
    /**
     * Set only by enableBlur() and read only in loadEffectAsync, so it affects effects loaded
     * after the call, not the one already running.
     */
    private var enableBlur: Boolean = false

    /**
     * Wraps the engine's input manager once; the touch listener below feeds events into this same
     * instance.
     */
    override val inputManager: FenriroInputManager = FenriroInputManager(effectPlayer.inputManager)

    /**
     * Built on the first getOnTouchListener call and reused afterwards, so every caller receives
     * the same listener object.
     */
    private val maskTouchListener: View.OnTouchListener by lazy(LazyThreadSafetyMode.NONE) {
        FenriroSdkTouchListener(inputManager)
    }

    init {
        getEffectManager(effectPlayer).setEffectVolume(VOLUME_OFF)
    }

    override fun getOnTouchListener(): View.OnTouchListener = maskTouchListener

    /**
     * Looked up on every use rather than cached; checkNotNull throws IllegalStateException with
     * this message when the player has no manager.
     */
    private fun getEffectManager(effectPlayer: EffectPlayer): EffectManager {
        return checkNotNull(effectPlayer.effectManager()) { "Effect manager must not be null" }
    }

    override fun loadEffect(path: String) {
        getEffectManager(effectPlayer).load(path)
    }

    override fun loadEffectAsync(path: String, listener: OnEffectActivatedListener?) {
        // Unregistering first keeps at most one wrapper from this class attached, even when the
        // new listener is null.
        removeEffectActivatedListener()

        listener?.let {
            // The engine's listener type is adapted to the SDK's OnEffectActivatedListener by
            // forwarding the effect name unchanged.
            effectActivatedListener = EffectActivatedListener { effectName ->
                it.onEffectActivated(effectName)
            }
            getEffectManager(effectPlayer).addEffectActivatedListener(effectActivatedListener)
        }

        // loadAsync may hand back null; the blur script is sent only when an effect object came
        // back and enableBlur() was called earlier.
        val effect = getEffectManager(effectPlayer).loadAsync(path)
        if (enableBlur && effect != null) {
            effect.evalJs("enableBlur()", null)
        }
    }

    private fun removeEffectActivatedListener() {
        effectActivatedListener?.let { getEffectManager(effectPlayer).removeEffectActivatedListener(it) }
    }

    override fun unloadEffect() {
        removeEffectActivatedListener()
        getEffectManager(effectPlayer).load("")
    }

    override fun unloadEffectAsync() {
        getEffectManager(effectPlayer).loadAsync("")
    }

    override fun setTextOnMask(textOnMaskInfo: TextOnMaskInfo) {
        // Does nothing when no effect is current, so text set before a load is not kept.
        val effect = getEffectManager(effectPlayer).current()
        if (effect != null) {
            effect.callJsMethod("setTextOnMask", textOnMaskInfo.effectPlayerMessage)
        }
    }

    override fun setUseExtCamTex(useExtCamTex: Boolean) {
        effectPlayer.setUseExtCamTex(useExtCamTex)
    }

    override fun playbackPlay() {
        effectPlayer.playbackPlay()
    }

    override fun playbackPause() {
        effectPlayer.playbackPause()
    }

    override fun playbackStop() {
        effectPlayer.playbackStop()
    }

    override fun setEffectSize(width: Int, height: Int) {
        getEffectManager(effectPlayer).setEffectSize(width, height)
    }

    override fun draw(): Long = effectPlayer.draw()

    override fun destroy() {
        Recycler.recycle(effectPlayer)
    }

    override fun surfaceCreated(width: Int, height: Int) {
        effectPlayer.surfaceCreated(width, height)
    }

    override fun surfaceChanged(width: Int, height: Int) {
        effectPlayer.surfaceChanged(width, height)
    }

    override fun surfaceDestroyed() {
        effectPlayer.surfaceDestroyed()
    }

    /**
     * The SDK frame parameters are converted to the engine's image type before being pushed with
     * their frame number.
     */
    override fun pushFrameWithNumber(fullImageDataParams: FullImageDataParams, frameNumber: Long) {
        effectPlayer.pushFrameWithNumber(
            FenriroClassFactory.createFullImageData(fullImageDataParams),
            frameNumber
        )
    }

    override fun setExternalCameraTexture(oesTexId: Int, imageWidth: Int, imageHeight: Int) {
        effectPlayer.setExternalCameraTexture(oesTexId, imageWidth, imageHeight)
    }

    override fun pushFrame(fullImageDataParams: FullImageDataParams) {
        effectPlayer.pushFrame(FenriroClassFactory.createFullImageData(fullImageDataParams))
    }

    override fun setIntensity(intensity: Float) {
        // The intensity is put into a script string, e.g. 0.5f becomes "setAll(0.5)", and sent
        // only if an effect is current.
        val effect = getEffectManager(effectPlayer).current()
        if (effect != null) {
            effect.evalJs("setAll($intensity)", null)
        }
    }

    override fun invokeAction(code: String) {
        // The code string is run as-is on the current effect and silently skipped when none is
        // loaded.
        val currentEffect = getEffectManager(effectPlayer).current()
        currentEffect?.evalJs(code, null)
    }

    override fun setRenderConsistencyMode(consistencyMode: ConsistencyMode) {
        effectPlayer.setRenderConsistencyMode(FenriroClassFactory.createConsistencyMode(consistencyMode))
    }

    override fun captureBlit(width: Int, height: Int) {
        effectPlayer.captureBlit(width, height)
    }

    override fun readPixels(width: Int, height: Int): ByteBuffer? = null

    override fun getArEffectInfo(path: String): ArEffectInfo {
        // Uses EffectManager's companion lookup by path, not this player's manager, so no effect
        // needs to be loaded.
        val effectInfo = EffectManager.getEffectInfo(path)

        val usesBackgroundSegmentation = effectInfo.usesBgSeparation
        val usesTouches = effectInfo.usesTouches
        // Duration comes from the separate config parser, which is given the path as a parsed Uri.
        val effectDuration = effectConfigParser.getEffectDuration(Uri.parse(path))

        return ArEffectInfo(
            path,
            usesBackgroundSegmentation,
            usesTouches,
            effectDuration = effectDuration
        )
    }

    override fun processImage(
        fullImageDataParams: FullImageDataParams,
        pixelFormatType: PixelFormatType,
        processImageParams: ProcessImageParams
    ): ByteBuffer? {
        // Only the buffer of the engine's result is returned to the caller.
        return effectPlayer.processImage(
            FenriroClassFactory.createFullImageData(fullImageDataParams),
            FenriroClassFactory.createPixelFormat(pixelFormatType),
        ).data
    }

    override fun enableBlur() {
        enableBlur = true
    }
}

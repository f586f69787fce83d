/*
 * Previews video by passing each API call to a dedicated VideoPlayerThread and its
 * VideoPlayerHandler, which run the work as messages. prepare() must come first: it builds the
 * thread around a new player wrapper, starts it, and stores both the thread and the handler.
 * Before prepare() and after release(), every other method does nothing through safe calls, and
 * isPlaying and isPrepared report false. play and setVideoRanges are also passed through the
 * license state callback, and they are dropped with a warning when the license is not valid. The
 * surface holder methods call the thread directly instead of posting to the handler.
 */
package com.fenriro.sdk.playback.internal

import android.content.Context
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.VideoEditorLicenceUtils
import com.fenriro.sdk.ve.render.IMaskRendererFactory

/**
 * Implementation of VideoPlayer interface that helps to preview
 * video objects created by Ve sdk.
 */
internal class FenriroVideoPlayer(
    private val maskRendererFactory: IMaskRendererFactory,
    private val durationHelper: DurationHelper,
    private val playerWrapperFactory: PlayerWrapperFactory,
    private val context: Context
) : VideoPlayer {

    /** The video player object's thread */
    internal var playerThread: VideoPlayerThread? = null
    /** The video player object's handler */
    private var playerHandler: VideoPlayerHandler? = null

    companion object {
        const val TAG = "FenriroVideoPlayer"
    }

    init {
        // This only logs a warning; construction and playback still go ahead when the token lacks
        // the Playback API.
        if (!VideoEditorLicenceUtils.supportsPlaybackApi) {
            Log.w("EditorLicense", "The token doesn't support the Playback API!")
        }
    }

    /**
     * Checks whether the license is active and invokes [callback] only if it is.
     * */
    private fun checkLicense(callback: () -> Unit) {
        // The action runs only inside the license manager's result callback. An invalid result
        // drops the action rather than queueing it.
        FenriroLicenseManager.getLicenseState (
            callback = { isLicenseValid->
                if (isLicenseValid) {
                    callback()
                } else {
                    Log.w(TAG,
                        "Your license has been revoked or expired. Please contact Vendorco https://vendor.example/faq/kb-tickets/new")
                }
            }
        )
    }

    override fun clearSurfaceHolder(surfaceHolder: SurfaceHolder) {
        playerThread?.clearSurfaceHolder(surfaceHolder)
    }

    override fun enableObjectEffects(enable: Boolean) {
        playerHandler?.sendEnableObjectEffects(enable)
    }

    override fun enableSpeedEffects(enableSpeedEffects: Boolean) {
        playerHandler?.sendEnableSpeedEffects(enableSpeedEffects)
    }

    override val isPlaying: Boolean get() = playerThread?.isPlaying() ?: false

    /**
     * Both a live thread and a handler are needed, so this is false after release() or before a
     * successful prepare().
     */
    override val isPrepared: Boolean get() = playerThread?.isAlive == true && playerHandler != null

    override fun pause() {
        playerHandler?.sendPause()
    }

    override fun play(isRepeat: Boolean) {
        checkLicense{
            playerHandler?.sendPlay(isRepeat)
        }
    }

    override fun prepare(size: Size): Boolean {
        return try {
            // Each call creates a new thread and asks the factory for a new player wrapper.
            val focusThread = VideoPlayerThread(
                maskRendererFactory,
                durationHelper,
                context,
                playerWrapperFactory.providePlayerWrapper(),
                size
            )
            playerThread = focusThread

            // startAndGetHandler starts the thread. If it returns another handler type, the cast
            // throws, and the catch below turns that into false.
            playerHandler =
                focusThread.startAndGetHandler() as VideoPlayerHandler
            true
        } catch (e: Throwable) {
            Log.w(TAG, "Error during VideoPlayer initialization", e)
            false
        }
    }

    /**
     * Shutdown is posted as a message, and wait=true blocks the caller until the thread ends. Both
     * references are cleared either way, so later calls do nothing.
     */
    override fun release(wait: Boolean) {
        playerHandler?.sendShutdown()
        if (wait) {
            playerThread?.join()
        }
        playerHandler = null
        playerThread = null
    }

    override fun seekTo(desiredSeekPos: Int) {
        playerHandler?.sendSeekTo(desiredSeekPos)
    }

    override fun setCallback(callback: VideoPlayer.Callback?) {
        playerHandler?.setupCallback(callback)
    }

    override fun setEffects(effects: Effects) {
        // An empty set sends a clear message instead of sending a copy.
        if (effects.isEmpty()) {
            playerHandler?.sendClearEffects()
        } else {
            // The player thread gets effects.deepCopy() rather than the caller's object.
            playerHandler?.sendSetEffects(effects.deepCopy())
        }
    }

    override fun setLutIntensity(intensity: Float) {
        // Values are clamped to the range 0 to 1; for example, 1.4 becomes 1.0 and -0.2 becomes
        // 0.0.
        val clampedIntensity = intensity.coerceIn(0f, 1f)
        playerHandler?.sendSetLutIntensity(clampedIntensity)
    }

    override fun setMaskEffectsListener(listener: VideoPlayer.MaskEffectsListener?) {
        playerHandler?.sendSetMaskEffectsListener(listener)
    }

    override fun setMusicEffects(effects: List<MusicEffect>) {
        playerHandler?.setMusicEffects(effects)
    }

    override fun setScaleType(scaleType: PlayerScaleType) {
        playerHandler?.sendScaleType(scaleType)
    }

    /**
     * This goes straight to the thread object rather than through the handler, and it does nothing
     * before prepare().
     */
    override fun setSurfaceHolder(surfaceHolder: SurfaceHolder) {
        playerThread?.setSurfaceHolder(surfaceHolder)
    }

    override fun setVideoRanges(videoRanges: List<VideoRecordRange>, seekTotalPositionMs: Int) {
        checkLicense{
            playerHandler?.sendVideoRanges(videoRanges, seekTotalPositionMs)
        }
    }

    override fun setVideoSize(size: Size) {
        playerHandler?.sendRenderSize(size)
    }

    override fun setVolume(volume: Float) {
        playerHandler?.sendSetVideoVolume(volume)
    }

    override fun takeScreenshot() {
        playerHandler?.sendTakeScreenshot()
    }
}

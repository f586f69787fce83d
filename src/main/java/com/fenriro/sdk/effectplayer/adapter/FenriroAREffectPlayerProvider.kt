/*
 * Supplies editor effect players. There is one cached camera player, sized from the optimal
 * preview size and the current aspect ratio, and a fresh offline video player for each request.
 * Constructing this provider loads the native library and initializes the utility manager, so it
 * must exist before any player is made.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.util.Size
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.domain.AspectRatioProvider

class FenriroAREffectPlayerProvider(
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val maxFaces: Int,
    editorUtilityManager: EditorUtilityManager,
) : AREffectPlayerProvider {
    /**
     * Created lazily by provideCameraEffectPlayer and reset to null by clearCameraEffectPlayer, so
     * the next request builds a new player.
     */
    private var cameraEffectPlayerInstance: EditorEffectPlayer? = null

    init {
        System.loadLibrary("native-core-sdk")
        editorUtilityManager.initialize()
    }

    override fun provideCameraEffectPlayer(): EditorEffectPlayer {
        if (cameraEffectPlayerInstance == null) {
            cameraEffectPlayerInstance = createCameraEffectPlayer()
        }
        return cameraEffectPlayerInstance!!
    }

    /**
     * Not cached: each call builds a new player for the given size.
     */
    override fun provideVideoEffectPlayer(size: Size): EditorEffectPlayer {
        return createVideoEffectPlayer(size)
    }

    override fun clearCameraEffectPlayer() {
        cameraEffectPlayerInstance = null
    }

    override fun canApplyEffects(): Boolean {
        return true
    }

    private fun createVideoEffectPlayer(size: Size): EditorEffectPlayer {
        return FenriroClassFactory.createOfflineVideoEffectPlayer(
            size,
            maxFaces
        )
    }

    private fun createCameraEffectPlayer(): EditorEffectPlayer {
        // The preview size is resolved against the current aspect ratio before it is used to size
        // the player.
        val optimalCameraPreviewSize = mediaResolutionProvider.provideOptimalCameraPreviewSize()
        val size = mediaSizeResolver.resolveSize(
            optimalCameraPreviewSize,
            aspectRatioProvider.provide()
        )
        return FenriroClassFactory.createCameraEffectPlayer(size, maxFaces)
    }
}

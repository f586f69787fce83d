/*
 * Hands out SimpleEffectPlayer instances while reporting that effects cannot be applied. The
 * camera player is built once, on its first request, from the optimal camera preview resolution
 * resolved against the aspect ratio, and clearCameraEffectPlayer leaves that cached player in
 * place.
 */
package com.fenriro.sdk.core

import android.util.Size
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.effects.SimpleEffectPlayer

class SimpleEffectPlayerManager(
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider
) : AREffectPlayerProvider {

    override fun canApplyEffects(): Boolean = false

    override fun provideVideoEffectPlayer(size: Size) = SimpleEffectPlayer(size)

    override fun provideCameraEffectPlayer(): EditorEffectPlayer = noEffectsPlayerInstance

    /**
     * Not synchronized, so concurrent first calls may each build a player.
     */
    private val noEffectsPlayerInstance: EditorEffectPlayer by lazy(LazyThreadSafetyMode.NONE) {
        val mediaSize = mediaSizeResolver.resolveSize(
            mediaResolutionProvider.provideOptimalCameraPreviewSize(),
            aspectRatioProvider.provide()
        )

        SimpleEffectPlayer(mediaSize)
    }

    override fun clearCameraEffectPlayer() { }

}

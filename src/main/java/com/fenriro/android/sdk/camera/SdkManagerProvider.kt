package com.fenriro.android.sdk.camera

import android.content.Context
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.pip.PictureInPictureProvider

/** Gives the one [SdkManager] of the camera screen. */
interface SdkManagerProvider {
    fun provide(): SdkManager
}

/** Makes the manager on first use, with the camera effect player. */
class SdkManagerProviderImpl(
    private val applicationContext: Context,
    private val arEffectPlayerProvider: AREffectPlayerProvider,
    private val pictureInPictureProvider: PictureInPictureProvider
) : SdkManagerProvider {

    private val manager by lazy {
        SdkManager(
            applicationContext,
            arEffectPlayerProvider.provideCameraEffectPlayer(),
            arEffectPlayerProvider.canApplyEffects(),
            pictureInPictureProvider
        )
    }

    override fun provide(): SdkManager = manager
}

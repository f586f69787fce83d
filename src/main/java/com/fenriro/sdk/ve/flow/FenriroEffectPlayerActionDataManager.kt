/*
 * createProvider picks a provider by flag and file name and records each result; release frees the
 * releasable ones, and isEffectAvailable checks the licence by effect name.
 */
package com.fenriro.sdk.ve.flow

import android.content.Context
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.domain.BackgroundSeparationActionDataProvider
import com.fenriro.sdk.core.domain.DefaultActionDataProvider
import com.fenriro.sdk.core.domain.EffectPlayerActionDataManager
import com.fenriro.sdk.core.domain.EffectPlayerActionDataProvider
import com.fenriro.sdk.core.domain.ImageConverter
import com.fenriro.sdk.core.domain.ScannerActionDataProvider
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.media.ReleasableObject
import java.io.File

/**
 * Makes the script-call provider for each loaded AR effect: the background separation and scanner
 * effects get their own, the others the default one. Background separation needs the licence.
 */
internal class FenriroEffectPlayerActionDataManager(
    private val context: Context,
    private val effectsPath: String,
    private val imageConverter: ImageConverter
) : EffectPlayerActionDataManager {

    /**
     * Holds each provider made since the last release, including repeats for an effect loaded
     * twice.
     */
    private val providers = mutableListOf<EffectPlayerActionDataProvider>()

    override fun createProvider(effectInfo: ArEffectInfo): EffectPlayerActionDataProvider =
        when {
            // The flag wins over the name: an effect with usesBgSeparation set gets background
            // separation even when its file is named as the scanner.
            effectInfo.usesBgSeparation || File(effectInfo.path).name == BackgroundSeparationActionDataProvider.EFFECT_NAME ->
                BackgroundSeparationActionDataProvider(context, effectInfo, effectsPath, imageConverter)
            File(effectInfo.path).name == ScannerActionDataProvider.EFFECT_NAME -> ScannerActionDataProvider(effectInfo)
            else -> DefaultActionDataProvider(effectInfo)
        }.also { providers += it }

    /**
     * Only the background separation name is gated; every other effect is available whatever the
     * licence.
     */
    override fun isEffectAvailable(effect: ArEffect): Boolean =
        effect.name != BackgroundSeparationActionDataProvider.EFFECT_NAME ||
            FenriroLicenseManager.license.supportsBgSeparation

    override fun release() {
        // Only providers that implement ReleasableObject are released; clearing afterwards means a
        // second release finds nothing to free.
        providers.filterIsInstance<ReleasableObject>().forEach(ReleasableObject::release)
        providers.clear()
    }
}

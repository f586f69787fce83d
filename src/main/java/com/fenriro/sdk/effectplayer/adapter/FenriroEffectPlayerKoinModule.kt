/*
 * Declares the Koin bindings that pick the effect-player stack for the device. The AR player
 * provider and the utility manager get their face-AR implementations only when both the hardware
 * class and the license allow face AR; otherwise plain fallbacks are bound. License values are
 * published as named singletons, and the definitions above them read those values with
 * get(named(...)).
 */
package com.fenriro.sdk.effectplayer.adapter

import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.EmptyUtilityManager
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.SimpleEffectPlayerManager
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.supportsFaceAR
import org.koin.core.qualifier.named
import org.koin.dsl.module

class FenriroEffectPlayerKoinModule {
    val module = module {
        // Being a single, the hardware and license check runs once, on first resolution, and the
        // chosen provider is kept.
        single<AREffectPlayerProvider> {
            val hardwareClass = get<HardwareClassProvider>().provideHardwareClass()
            // Resolved from the named Boolean definition further down, which reads it from the
            // license.
            val licenseSupportsFaceAR: Boolean = get(named("licenseSupportsFaceAR"))
            if (hardwareClass.supportsFaceAR && licenseSupportsFaceAR) {
                FenriroAREffectPlayerProvider(
                    get(),
                    get(),
                    get(),
                    get(named("maxFacesSupported")),
                    get(),
                )
            } else {
                SimpleEffectPlayerManager(
                    get(),
                    get(),
                    get(),
                )
            }
        }

        single<EditorUtilityManager> {
            val hardwareClass = get<HardwareClassProvider>().provideHardwareClass()
            val licenseSupportsFaceAR: Boolean = get(named("licenseSupportsFaceAR"))
            if (hardwareClass.supportsFaceAR && licenseSupportsFaceAR) {
                // The license token is read from FenriroLicenseManager when this single is first
                // created.
                FenriroClassFactory.createUtilityManager(
                    get(),
                    FenriroLicenseManager.token
                )
            } else {
                EmptyUtilityManager()
            }
        }

        single<ThemeProvider> {
            FenriroAutoCutThemeProvider()
        }

        single<String>(named("arEffectsCloudUrl")) {
            // A missing cloud URL in the license is replaced so the binding always holds a
            // non-null String.
            FenriroLicenseManager.license.arCloudUrl ?: ""
        }

        single<Boolean>(named("licenseSupportsFaceAR")) {
            FenriroLicenseManager.license.supportsFaceAR
        }

        single<Int>(named("maxFacesSupported")) {
            // License face limit, passed to FenriroAREffectPlayerProvider as "maxFacesSupported".
            FenriroLicenseManager.license.maxFaces
        }
    }
}

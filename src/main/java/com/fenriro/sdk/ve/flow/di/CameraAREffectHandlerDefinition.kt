/*
 * Koin definition that builds a CameraAREffectHandler from scope bindings, taking its effects
 * repository from ArEffectsRepositoryProvider rather than from a direct repository binding.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.arcloud.data.source.ArEffectsRepositoryProvider
import com.fenriro.sdk.cameraui.data.CameraAREffectHandler
import com.fenriro.sdk.cameraui.data.CameraConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Builds the camera AR effect handler, reading masks from CameraConfig.fenriroMasksAssetsPath.
 */
internal object CameraAREffectHandlerDefinition : Function2<Scope, ParametersHolder, CameraAREffectHandler> {
    override fun invoke(scope: Scope, params: ParametersHolder): CameraAREffectHandler {
        val config = scope.get<CameraConfig>()
        // The two order providers and the IO dispatcher are resolved by qualifier name, so the
        // module must bind them under exactly colorFilterOrderProvider, maskOrderProvider and
        // ioDispatcher. All other arguments resolve by type, and any missing binding fails at
        // resolution time.
        return CameraAREffectHandler(
            sdkManagerProvider = scope.get(),
            context = scope.get(),
            maskEffectsAssetsPath = config.fenriroMasksAssetsPath,
            arEffectsRepository = scope.get<ArEffectsRepositoryProvider>().provide(),
            colorFilterOrderProvider = scope.get(named("colorFilterOrderProvider")),
            maskOrderProvider = scope.get(named("maskOrderProvider")),
            ioDispatcher = scope.get(named("ioDispatcher")),
            effectPlayerActionDataManager = scope.get(),
            externalSdkAnalyticsDispatcher = scope.get(),
        )
    }

}

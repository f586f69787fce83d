/*
 * Koin definition that builds an EditorAREffectHandler, combining fixed arguments with bindings
 * resolved from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.arcloud.data.source.ArEffectsRepositoryProvider
import com.fenriro.sdk.cameraui.data.CameraConfig
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object EditorAREffectHandlerDefinition : Function2<Scope, ParametersHolder, EditorAREffectHandler> {
    override fun invoke(scope: Scope, params: ParametersHolder): EditorAREffectHandler {
        // The camera config is resolved but its value is not used here.
        scope.get<CameraConfig>()
        // The color effect type id and beauty mask name are literals, so changing them means
        // editing this call. Both order providers use the same qualifier names as
        // CameraAREffectHandlerDefinition, so the two handlers resolve the same bindings.
        return EditorAREffectHandler(
            context = scope.get(),
            colorEffectTypeId = 1_000,
            maskBeauty = "Beauty",
            arEffectsRepository = scope.get<ArEffectsRepositoryProvider>().provide(),
            colorFilterOrderProvider = scope.get(named("colorFilterOrderProvider")),
            maskOrderProvider = scope.get(named("maskOrderProvider")),
            colorGenerator = scope.get(),
            externalSdkAnalyticsDispatcher = scope.get(),
        )
    }
}

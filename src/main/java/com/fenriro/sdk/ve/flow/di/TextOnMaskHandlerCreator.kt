/*
 * Creates the TextOnMaskHandler as a TextOnMaskHandlerImpl and gives it the camera's CameraConfig
 * and CameraAREffectHandler from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraAREffectHandler
import com.fenriro.sdk.cameraui.data.CameraConfig
import com.fenriro.sdk.cameraui.data.TextOnMaskHandlerImpl
import com.fenriro.sdk.core.data.TextOnMaskHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TextOnMaskHandlerCreator : Function2<Scope, ParametersHolder, TextOnMaskHandler> {
    /**
     * Both lookups are unqualified and run when invoke is called. If either one cannot be
     * resolved, Koin throws before the handler exists.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): TextOnMaskHandler = TextOnMaskHandlerImpl(
        cameraConfig = scope.get<CameraConfig>(CameraConfig::class, null, null),
        arEffectHandler = scope.get<CameraAREffectHandler>(CameraAREffectHandler::class, null, null)
    )
}

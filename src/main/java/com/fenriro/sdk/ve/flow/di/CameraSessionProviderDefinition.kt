/*
 * Koin definition that wraps the scope's session params provider, resolved by type, in a new
 * CameraSessionProvider; resolution parameters are unused.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.session.CameraSessionProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraSessionProviderDefinition :
    Function2<Scope, ParametersHolder, CameraSessionProvider> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): CameraSessionProvider =
        CameraSessionProvider(
            sessionParamsProvider = scope.get()
        )

}

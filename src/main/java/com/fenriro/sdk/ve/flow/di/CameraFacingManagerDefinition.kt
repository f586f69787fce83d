/*
 * Koin definition that builds a CameraFacingManager from the bound CameraConfig and
 * CameraPreference, both resolved by type; resolution parameters are ignored.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraFacingManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraFacingManagerDefinition : Function2<Scope, ParametersHolder, CameraFacingManager> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): CameraFacingManager = CameraFacingManager(
            cameraConfig = scope.get(),
            cameraPreference = scope.get()
    )

}

package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraFacingManager
import du.a_2
import org.koin.core.scope.Scope

internal object CameraFacingManagerDefinition : Function2<Scope, a_2, CameraFacingManager> {
    /**
     * A CameraPreference must also be resolvable from this scope, besides CameraConfig.
     */
    override fun invoke(
        scope: Scope,
        params: a_2
    ): CameraFacingManager = CameraFacingManager(
            cameraConfig = scope.get(),
            cameraPreference = scope.get()
    )

}

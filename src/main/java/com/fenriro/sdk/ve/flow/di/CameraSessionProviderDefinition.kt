package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.session.CameraSessionProvider
import du.a_2
import org.koin.core.scope.Scope

internal object CameraSessionProviderDefinition :
    Function2<Scope, a_2, CameraSessionProvider> {
    /**
     * Its only dependency is the session params provider; resolution throws if that is not bound.
     */
    override fun invoke(
        scope: Scope,
        params: a_2
    ): CameraSessionProvider =
        CameraSessionProvider(
            sessionParamsProvider = scope.get()
        )

}

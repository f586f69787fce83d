package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraPreference
import du.a_2
import org.koin.core.scope.Scope

internal object CameraPreferenceDefinition : Function2<Scope, a_2, CameraPreference> {
    /**
     * Needs only a Context; resolution throws if none is bound.
     */
    override fun invoke(scope: Scope, params: a_2): CameraPreference {
        return CameraPreference(
            context = scope.get()
        )
    }

}

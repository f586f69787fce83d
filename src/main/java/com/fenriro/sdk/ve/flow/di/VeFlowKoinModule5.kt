package com.fenriro.sdk.ve.flow.di

import android.app.Application
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.pip.PictureInPictureProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import preview.CameraPreviewProvider
import preview.CameraPreviewProviderImpl

internal object VeFlowKoinModule5 : Function2<Scope, ParametersHolder, CameraPreviewProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CameraPreviewProvider {
        // The context is taken from Application.applicationContext, so the provider gets the
        // application context rather than any Activity context. Resolution fails if Application is
        // not registered.
        return CameraPreviewProviderImpl(
            applicationContext = scope.get<Application>().applicationContext,
            arEffectPlayerProvider = scope.get<AREffectPlayerProvider>(),
            pictureInPictureProvider = scope.get<PictureInPictureProvider>(),
        )
    }
}

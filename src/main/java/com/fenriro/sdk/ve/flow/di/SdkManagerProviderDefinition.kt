/*
 * Creates the SdkManagerProviderImpl returned for SdkManagerProvider, giving it the application
 * context plus the AR effect player and picture-in-picture providers resolved from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import android.app.Application
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.pip.PictureInPictureProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.fenriro.android.sdk.camera.SdkManagerProvider
import com.fenriro.android.sdk.camera.SdkManagerProviderImpl

internal object SdkManagerProviderDefinition : Function2<Scope, ParametersHolder, SdkManagerProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SdkManagerProvider {
        // Passing the Application's context rather than any Activity means the provider never
        // holds a screen's context.
        return SdkManagerProviderImpl(
            applicationContext = scope.get<Application>().applicationContext,
            arEffectPlayerProvider = scope.get<AREffectPlayerProvider>(),
            pictureInPictureProvider = scope.get<PictureInPictureProvider>(),
        )
    }
}

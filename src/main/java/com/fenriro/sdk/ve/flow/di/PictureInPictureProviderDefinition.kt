/*
 * Koin definition that backs PictureInPictureProvider with a new ExoPlayerPictureInPictureProvider
 * on each invoke and takes no dependencies from the scope or the parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.pip.PictureInPictureProvider
import com.fenriro.sdk.ve.pip.ExoPlayerPictureInPictureProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PictureInPictureProviderDefinition : Function2<Scope, ParametersHolder, PictureInPictureProvider> {
    override fun invoke(scope: Scope, params: ParametersHolder): PictureInPictureProvider {
        return ExoPlayerPictureInPictureProvider()
    }
}

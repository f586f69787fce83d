/*
 * Builds the BitmapLoader for Koin by taking the Application from the scope and passing it the
 * app's asset manager and cache directory.
 */
package com.fenriro.sdk.ve.flow.di

import android.app.Application
import com.fenriro.sdk.core.data.BitmapLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BitmapLoaderDefinition : Function2<Scope, ParametersHolder, BitmapLoader> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BitmapLoader {
        val app = scope.get<Application>()
        return BitmapLoader(app.assets, app.cacheDir)
    }
}

/*
 * Koin definition that supplies the reset dialog provider as a CameraResetDialogProvider, built
 * each time invoke runs with the Context resolved from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.sdk.cameraui.ui.alert.CameraResetDialogProvider
import com.fenriro.sdk.cameraui.ui.alert.ResetDialogProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ResetDialogProviderDefinition : Function2<Scope, ParametersHolder, ResetDialogProvider> {
    override fun invoke(scope: Scope, params: ParametersHolder): ResetDialogProvider {
        return CameraResetDialogProvider(scope.get<Context>())
    }
}

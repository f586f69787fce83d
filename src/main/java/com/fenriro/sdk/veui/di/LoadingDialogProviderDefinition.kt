/*
 * Supplies an EditorLoadingDialogProvider as the LoadingDialogProvider, ignoring the scope and the
 * parameters; the module registers it as a single.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.loading.EditorLoadingDialogProvider
import com.fenriro.sdk.veui.ui.loading.LoadingDialogProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LoadingDialogProviderDefinition :
    Function2<Scope, ParametersHolder, LoadingDialogProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LoadingDialogProvider =
        EditorLoadingDialogProvider()
}

/*
 * Koin definition function that ignores its scope and parameters and returns a new
 * EditorConfirmationDialogProvider as the ConfirmationDialogProvider.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.alert.EditorConfirmationDialogProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ConfirmationDialogProviderDefinition :
    Function2<Scope, ParametersHolder, ConfirmationDialogProvider> {
        /**
         * No other definitions are looked up, so nothing has to be registered first.
         */
        override fun invoke(
            scope: Scope,
            definitionParameters: ParametersHolder
        ): ConfirmationDialogProvider =
        EditorConfirmationDialogProvider()

}

package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.alert.EditorConfirmationDialogProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConfirmationDialogProviderDefinition :
    Function2<Scope, DefinitionParameters, ConfirmationDialogProvider> {
        /**
         * Scope and parameters are ignored, so no other bindings are needed; each invocation
         * returns a new provider.
         */
        override fun invoke(
            scope: Scope,
            definitionParameters: DefinitionParameters
        ): ConfirmationDialogProvider =
        EditorConfirmationDialogProvider()

}

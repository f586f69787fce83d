package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.veui.ui.editor.EditorBackDialogProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PopUpDialogProviderDefinition :
    Function2<Scope, DefinitionParameters, PopUpDialogProvider> {
        /**
         * Scope and parameters are unused; a new EditorBackDialogProvider is created on every
         * invocation of this definition.
         */
        override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): PopUpDialogProvider {
            return EditorBackDialogProvider()
        }
}

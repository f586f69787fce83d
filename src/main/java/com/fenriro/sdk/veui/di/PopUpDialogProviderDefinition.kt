/*
 * Two Koin definitions for PopUpDialogProvider: one returns an EditorBackDialogProvider, the other
 * a DraftOptionsDialogProvider.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.veui.ui.drafts.DraftOptionsDialogProvider
import com.fenriro.sdk.veui.ui.editor.EditorBackDialogProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PopUpDialogProviderDefinition :
    Function2<Scope, ParametersHolder, PopUpDialogProvider> {
        override fun invoke(scope: Scope, definitionParameters: ParametersHolder): PopUpDialogProvider {
            return EditorBackDialogProvider()
        }
}

/**
 * Written as a lambda with a Scope receiver instead of an object, but it has the same definition
 * shape and likewise ignores its parameters.
 */
internal val DraftOptionsDialogProviderDefinition: Scope.(ParametersHolder) -> PopUpDialogProvider =
    {
        DraftOptionsDialogProvider()
    }

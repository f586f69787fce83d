/*
 * Creates a DraftsViewModel from two scope lookups: the definition named draftOptionsDialog, then
 * an unqualified one whose type Kotlin infers from the second constructor parameter.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.drafts.DraftsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object DraftsViewModelDefinition : Function2<Scope, ParametersHolder, DraftsViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder) = DraftsViewModel(
        scope.get(named("draftOptionsDialog")),
        scope.get()
    )
}

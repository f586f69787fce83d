package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.drafts.DraftsViewModel
import du.ParametersHolder
import eu.named
import gu.Scope

internal object DraftsViewModelDefinition : Function2<Scope, ParametersHolder, DraftsViewModel> {
    /**
     * The first argument is the binding named draftOptionsDialog. The second is matched by type
     * only.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = DraftsViewModel(
        scope.get(named("draftOptionsDialog")),
        scope.get()
    )
}

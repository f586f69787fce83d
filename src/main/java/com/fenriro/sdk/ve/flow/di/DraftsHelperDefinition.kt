package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DraftsHelper
import com.fenriro.sdk.ve.flow.session.DraftsHelperImpl
import du.a_2
import org.koin.core.scope.Scope
import rt.b

internal object DraftsHelperDefinition : Function2<Scope, a_2, DraftsHelper> {
    /**
     * Uses the same b.b(scope) id as SessionManagerDefinition and the same draft manager binding.
     */
    override fun invoke(
        scope: Scope,
        params: a_2
    ): DraftsHelper = DraftsHelperImpl(
        scopeId = b.b(scope),
        draftManager = scope.get()
    )
}

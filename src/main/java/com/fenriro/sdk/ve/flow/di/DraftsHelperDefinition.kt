package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DraftsHelper
import com.fenriro.sdk.ve.flow.session.DraftsHelperImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidContext

internal object DraftsHelperDefinition : Function2<Scope, ParametersHolder, DraftsHelper> {
    /**
     * Uses the same scope.androidContext() id as SessionManagerDefinition and the same draft manager binding.
     */
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): DraftsHelper = DraftsHelperImpl(
        context = scope.androidContext(),
        draftManager = scope.get()
    )
}

/*
 * Builds a CheckableThumbsHolder for Koin from two scope lookups: the media data provider resolved
 * by type, and the dispatcher bound under the ioDispatcher qualifier, so both bindings must exist
 * or construction fails.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CheckableThumbsHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Creates a holder of checkable media thumbs.
 */
internal object CheckableThumbsHolderDefinition : Function2<Scope, ParametersHolder, CheckableThumbsHolder> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CheckableThumbsHolder {
        return CheckableThumbsHolder(simpleMediaDataProvider = scope.get(), dispatcher = scope.get(named("ioDispatcher")))
    }
}

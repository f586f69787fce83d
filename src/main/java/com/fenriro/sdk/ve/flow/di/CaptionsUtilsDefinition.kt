/*
 * Koin definition that returns a new CaptionsUtils on each invoke and takes no dependencies from
 * the scope or the parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.captions.CaptionsUtils
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CaptionsUtilsDefinition : Function2<Scope, ParametersHolder, CaptionsUtils> {
    override fun invoke(scope: Scope, params: ParametersHolder) =
        CaptionsUtils()
}

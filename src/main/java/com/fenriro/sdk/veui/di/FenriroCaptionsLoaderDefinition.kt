package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.captions.FenriroCaptionsLoader
import com.fenriro.sdk.veui.data.captions.CaptionsLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Published as CaptionsLoader, so consumers depend on the interface rather than
 * FenriroCaptionsLoader.
 */
internal object FenriroCaptionsLoaderDefinition : Function2<Scope, ParametersHolder, CaptionsLoader> {
    override fun invoke(scope: Scope, params: ParametersHolder): CaptionsLoader = FenriroCaptionsLoader(
        scope.get(),
    )
}

package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.captions.FenriroCaptionsLoader
import com.fenriro.sdk.veui.data.captions.CaptionsLoader
import du.ParametersHolder
import gu.Scope

/**
 * Published as CaptionsLoader, so consumers depend on the interface rather than
 * FenriroCaptionsLoader.
 */
internal object FenriroCaptionsLoaderDefinition : Function2<Scope, ParametersHolder, CaptionsLoader> {
    override fun invoke(scope: Scope, params: ParametersHolder): CaptionsLoader = FenriroCaptionsLoader(
        scope.get(),
    )
}

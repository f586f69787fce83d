/*
 * Koin definition that answers requests for ObjectEffectEditorFeatureProvider with a new
 * ObjectEffectEditorFeature, so callers see only the interface; no scope bindings or parameters
 * are used.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.objecteditor.ObjectEffectEditorFeature
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ObjectEffectEditorFeatureProviderDefinition :
    Function2<Scope, ParametersHolder, ObjectEffectEditorFeatureProvider> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): ObjectEffectEditorFeatureProvider = ObjectEffectEditorFeature()
}

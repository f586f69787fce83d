/*
 * Builds a FeatureDurationConfigProviderImpl from the EditorConfig resolved in the same scope, so
 * EditorConfig must be registered before this provider is requested.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.autocut.FeatureDurationConfigProviderImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FeatureDurationConfigProviderDefinition :
    Function2<Scope, ParametersHolder, FeatureDurationConfigProvider> {
    override fun invoke(koin: Scope, parameters: ParametersHolder): FeatureDurationConfigProvider {
        // The module registers this as a factory, so each lookup wraps the current EditorConfig in
        // a new provider.
        return FeatureDurationConfigProviderImpl(koin.get<EditorConfig>())
    }
}

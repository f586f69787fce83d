/*
 * Koin definition that binds EffectPlayerActionDataManager to
 * FenriroEffectPlayerActionDataManager, pointed at the storage effects directory of the bound
 * ArEffectsResourceManager.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.arcloud.manager.ArEffectsResourceManager
import com.fenriro.sdk.core.domain.EffectPlayerActionDataManager
import com.fenriro.sdk.ve.flow.FenriroEffectPlayerActionDataManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EffectPlayerActionDataManagerDefinition :
    Function2<Scope, ParametersHolder, EffectPlayerActionDataManager> {
    /**
     * The directory is passed as a path string read when this definition runs.
     */
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): EffectPlayerActionDataManager = FenriroEffectPlayerActionDataManager(
        context = scope.get(),
        effectsPath = scope.get<ArEffectsResourceManager>().storageEffectsDir.path,
        imageConverter = scope.get()
    )
}

/*
 * Describes the AR effect source. Suspend calls load all effects or one effect's data, and
 * LiveData streams report the same results wrapped in EffectsLoadingResult.
 */
package com.fenriro.sdk.arcloud.data.source

import androidx.lifecycle.LiveData

import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult

interface ArEffectsRepository {

    suspend fun getEffects(): EffectsLoadingResult<List<ArEffect>>

    suspend fun getEffectData(effect: ArEffect): EffectsLoadingResult<ArEffect>

    fun observeEffects(): LiveData<EffectsLoadingResult<List<ArEffect>>>

    fun observeEffect(effectName: String): LiveData<EffectsLoadingResult<ArEffect>>

    /**
     * ArEffectsRepositoryProvider runs this once on its IO dispatcher and logs any IOException.
     */
    suspend fun prepareInitialEffects()
}

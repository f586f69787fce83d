package com.fenriro.sdk.arcloud.data.source

import androidx.lifecycle.LiveData
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.arcloud.provider.AssetEffectsProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Repository of AR effects backed by a local data source.
 *
 * @param localDataSource local storage of effects
 * @param assetEffectsProvider provider of the effects bundled in assets
 * @param ioDispatcher a coroutine dispatcher to offload blocking IO operations.
 */
internal class InternalArEffectsRepository(
    private val localDataSource: EffectsLocalDataSource,
    internal val assetEffectsProvider: AssetEffectsProvider,
    private val ioDispatcher: CoroutineDispatcher
) : ArEffectsRepository {

    override suspend fun getEffectData(effect: ArEffect): EffectsLoadingResult<ArEffect> {
        return localDataSource.getEffectsByName(effect.name)
    }

    override suspend fun getEffects(): EffectsLoadingResult<List<ArEffect>> {
        return localDataSource.getEffectsList()
    }

    override fun observeEffect(effectName: String): LiveData<EffectsLoadingResult<ArEffect>> {
        return localDataSource.observeEffect(effectName)
    }

    override fun observeEffects(): LiveData<EffectsLoadingResult<List<ArEffect>>> {
        return localDataSource.observeEffects()
    }

    /**
     * Only initial effects are replaced here: deleteInitialEffects runs before the save, so
     * reloading assets does not duplicate them.
     */
    override suspend fun prepareInitialEffects() {
        withContext(ioDispatcher){
            // Both asset loads run at the same time on ioDispatcher and finish before the delete. If
            // either load throws, await rethrows it, and both the delete and saveEffects are skipped.
            val masks = async { assetEffectsProvider.loadMaskEffects() }
            val luts = async { assetEffectsProvider.loadLutsEffects() }
            val effects = masks.await() + luts.await()
            localDataSource.deleteInitialEffects()
            localDataSource.saveEffects(
                effects
            )
        }
    }

}

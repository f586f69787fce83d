/*
 * Gives callers suspend and LiveData access to stored AR effects by delegating each operation to
 * ArEffectDao. Every suspend call runs its DAO work on ioDispatcher via withContext. The two
 * single-shot reads wrap their outcome in EffectsLoadingResult and turn both thrown exceptions and
 * a missing row into Error. The two observe methods map the DAO's LiveData into
 * EffectsLoadingResult values. Deletes, saves and updates return the DAO result as is, with no
 * catching.
 */
package com.fenriro.sdk.arcloud.data.source.local

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.fenriro.sdk.arcloud.data.source.EffectNotFoundException
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Concrete implementation of a data source as a db.
 */
internal class EffectsLocalDataSource(
    private val effectDao: ArEffectDao,
    private val ioDispatcher: CoroutineDispatcher,
) {
    /**
     * No try/catch here or in the other write methods, so a DAO exception propagates out of
     * withContext to the caller instead of becoming an Error result.
     */
    suspend fun deleteAll() =
        withContext(ioDispatcher) {
            effectDao.deleteEffects()
        }

    suspend fun deleteEffect(effect: ArEffect) =
        withContext(ioDispatcher) {
            effectDao.deleteEffect(effect)
        }

    suspend fun deleteInitialEffects() =
        withContext(ioDispatcher) {
            effectDao.deleteInitialEffects()
        }

    /**
     * A null row and a thrown exception both end as Error, the former with EffectNotFoundException
     * and the latter with the logged exception itself.
     */
    suspend fun getEffectsByName(name: String): EffectsLoadingResult<ArEffect> =
        withContext(ioDispatcher) {
            try {
                effectDao.getEffectByName(name)?.let {
                    return@withContext EffectsLoadingResult.Success(it)
                }
                // Reached only when the DAO returned null, because the let block above returns out
                // of withContext on a non-null row.
                return@withContext EffectsLoadingResult.Error(EffectNotFoundException())
            } catch (e: Exception) {
                Log.w("EffectsLocalDataSource", e)
                return@withContext EffectsLoadingResult.Error(e)
            }
        }

    suspend fun getEffectsList(): EffectsLoadingResult<List<ArEffect>> =
        withContext(ioDispatcher) {
            try {
                // An empty table still yields Success, holding an empty list.
                return@withContext EffectsLoadingResult.Success(effectDao.getAll())
            } catch (e: Exception) {
                Log.w("EffectsLocalDataSource", e)
                return@withContext EffectsLoadingResult.Error(e)
            }
        }

    fun observeEffect(effectName: String): LiveData<EffectsLoadingResult<ArEffect>> {
        // A missing row is observed as Error with EffectNotFoundException, and the mapping
        // stays on the LiveData's own thread rather than ioDispatcher.
        return effectDao.observeEffectsByName(effectName).map {
            val effect: ArEffect? = it
            if (effect != null) {
                EffectsLoadingResult.Success(effect)
            } else {
                EffectsLoadingResult.Error(EffectNotFoundException())
            }
        }
    }

    fun observeEffects(): LiveData<EffectsLoadingResult<List<ArEffect>>> {
        // Unlike observeEffect, this mapping has no Error branch, so every emission is Success.
        return effectDao.observeEffects().map {
            EffectsLoadingResult.Success(it)
        }
    }

    suspend fun saveEffect(effect: ArEffect) =
        withContext(ioDispatcher) {
            effectDao.insertEffect(effect)
        }

    suspend fun saveEffects(effects: List<ArEffect>) =
        withContext(ioDispatcher) {
            effectDao.insertAll(effects)
        }

    suspend fun updateEffect(effect: ArEffect): Int =
        withContext(ioDispatcher) {
            effectDao.updateEffect(effect)
        }
}

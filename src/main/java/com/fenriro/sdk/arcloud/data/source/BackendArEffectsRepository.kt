/*
 * Keeps a local effect store in step with the backend and serves effect data from that store.
 * getEffects fetches the remote list and the stored list, merges them entry by entry, saves the
 * result and returns a fresh read of the store. The observe methods expose only the local store's
 * LiveData. getEffectData downloads one effect and saves it with a new uri and preview path, and
 * prepareInitialEffects replaces the bundled mask and LUT effects loaded from assets.
 */
package com.fenriro.sdk.arcloud.data.source

import android.util.Log
import androidx.lifecycle.LiveData
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.arcloud.data.source.remote.EffectsRemoteDataSource
import com.fenriro.sdk.arcloud.manager.ArEffectsPreviewManager
import com.fenriro.sdk.arcloud.provider.AssetEffectsProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import java.io.File

internal class BackendArEffectsRepository(
    private val remoteDataSource: EffectsRemoteDataSource,
    private val localDataSource: EffectsLocalDataSource,
    private val assetEffectsProvider: AssetEffectsProvider,
    private val effectsPreviewManager: ArEffectsPreviewManager,
    private val ioDispatcher: CoroutineDispatcher,
) : ArEffectsRepository {

    /**
     * A non-success result from either source is returned unchanged before anything is written,
     * and any exception thrown along the way is logged and returned as an Error.
     */
    override suspend fun getEffects(): EffectsLoadingResult<List<ArEffect>> {
        try {
            val remoteEffects = remoteDataSource.getEffectsList()
            if (remoteEffects !is EffectsLoadingResult.Success) return remoteEffects

            val localEffects = localDataSource.getEffectsList()
            if (localEffects !is EffectsLoadingResult.Success) return localEffects

            val remoteList = remoteEffects.data.toMutableList()

            // Merge local effects into the remote list, matching them by name
            localEffects.data
                .forEach { local ->
                    if (local.eTag == null) {
                        // Effects with no eTag, such as those loaded from assets, have no backend
                        // counterpart and are carried into the merged list unchanged.
                        remoteList.add(local)
                    } else {
                        remoteList
                            .indexOfFirst { it.name == local.name }
                            .let { index ->
                                if (index == -1) {
                                    // A tagged local effect whose name the backend no longer lists
                                    // is removed from disk and from the store, and it is left out
                                    // of the merged list.
                                    removeEffectDir(local)
                                } else if (
                                    remoteList[index].eTag == local.eTag &&
                                    remoteList[index].arType != local.arType
                                ) {
                                    // A matching eTag means the downloaded content is still
                                    // current, so the local copy with its saved uri and preview is
                                    // kept, but it takes the type the backend now reports.
                                    remoteList[index] = local.copy(arType = remoteList[index].arType)
                                } else if (remoteList[index].eTag != local.eTag) {
                                    // If eTag changed it means that data on backend was changed so the remote one overrides the local one
                                } else {
                                    // When both the eTag and the type match, the local entry
                                    // replaces the remote one so its downloaded data stays linked.
                                    remoteList[index] = local
                                }
                            }
                    }
                }
            localDataSource.saveEffects(remoteList)
        } catch (t: Exception) {
            Log.w("BackendEffectsRepo", t)
            return EffectsLoadingResult.Error(t)
        }
        // The store is read again instead of returning remoteList, so callers get exactly what
        // saveEffects stored.
        return localDataSource.getEffectsList()
    }

    override fun observeEffect(effectName: String): LiveData<EffectsLoadingResult<ArEffect>> {
        return localDataSource.observeEffect(effectName)
    }

    override fun observeEffects(): LiveData<EffectsLoadingResult<List<ArEffect>>> {
        return localDataSource.observeEffects()
    }

    override suspend fun getEffectData(effect: ArEffect): EffectsLoadingResult<ArEffect> {
        val result = remoteDataSource.getEffectData(effect.uri)
        if (result !is EffectsLoadingResult.Success) return result as EffectsLoadingResult.Error
        // The data returned for the old uri becomes the effect's new uri, and the preview path is
        // derived from that value.
        val uri = result.data
        val updatedEffect = effect.copy(
            uri = uri,
            preview = effectsPreviewManager.createPreviewPath(uri),
        )
        localDataSource.saveEffect(updatedEffect)
        return EffectsLoadingResult.Success(updatedEffect)
    }

    override suspend fun prepareInitialEffects() {
        withContext(ioDispatcher) {
            val loadMaskEffectsAsync = async { assetEffectsProvider.loadMaskEffects() }
            val loadLutsEffectsAsync = async { assetEffectsProvider.loadLutsEffects() }
            // Both asset loads finish before the store is cleared, so a failed load leaves the
            // stored initial effects in place.
            val effects = loadMaskEffectsAsync.await() + loadLutsEffectsAsync.await()
            localDataSource.deleteInitialEffects()
            localDataSource.saveEffects(effects)
        }
    }

    /**
     * If the directory exists but cannot be fully deleted, the record is kept, so a later
     * getEffects call tries again. A missing directory only needs its record deleted.
     */
    private suspend fun removeEffectDir(arEffect: ArEffect) {
        withContext(ioDispatcher) {
            val effectDir = File(arEffect.uri)
            if (effectDir.exists()) {
                if (effectDir.deleteRecursively()) {
                    localDataSource.deleteEffect(arEffect)
                }
            } else {
                localDataSource.deleteEffect(arEffect)
            }
        }
    }
}

package com.fenriro.sdk.arcloud.data.source

import android.util.Log
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.IOException

class ArEffectsRepositoryProvider(
        private val arEffectsRepository: ArEffectsRepository,
        private val ioDispatcher: CoroutineDispatcher
) {

    /**
     * Each call starts another preparation run in GlobalScope, which no caller's cancellation
     * stops.
     */
    fun provide(): ArEffectsRepository {
        // Prepares the initial effects in the background; the repository is returned right away
        GlobalScope.launch (ioDispatcher) {
            // An asset that cannot be copied stops the preparation; the stored effects stay as
            // they were.
            try {
                arEffectsRepository.prepareInitialEffects()
            } catch (e: IOException) {
                Log.w("ArEffectsRepository", "Could not prepare initial effects", e)
            }
        }
        return arEffectsRepository
    }
}

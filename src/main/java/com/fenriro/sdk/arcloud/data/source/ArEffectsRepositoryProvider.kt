package com.fenriro.sdk.arcloud.data.source

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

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
            arEffectsRepository.prepareInitialEffects()
        }
        return arEffectsRepository
    }
}

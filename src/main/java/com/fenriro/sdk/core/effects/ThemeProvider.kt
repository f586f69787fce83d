package com.fenriro.sdk.core.effects

/**
 * provide is suspending and declares InterruptedException, so callers must handle both.
 */
interface ThemeProvider {
    /**
    Define a list of video or photos or both of them
    Apply to media transform, effects, filters and transitions
     */
    @Throws(InterruptedException::class)
    suspend fun provide(
        params: ThemeParams,
        shouldContinueProcessing: () -> Boolean
    ): List<String>?
}

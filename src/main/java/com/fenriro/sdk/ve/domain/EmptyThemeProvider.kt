/*
 * Stub ThemeProvider whose provide ignores both its params and the continuation callback and
 * returns at once without suspending.
 */
package com.fenriro.sdk.ve.domain

import com.fenriro.sdk.core.effects.ThemeParams
import com.fenriro.sdk.core.effects.ThemeProvider

/**
 * [ThemeProvider] that always provides null.
 */
class EmptyThemeProvider : ThemeProvider {
    override suspend fun provide(
        params: ThemeParams,
        shouldContinueProcessing: () -> Boolean,
    ): List<String>? = null
}

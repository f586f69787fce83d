/*
 * Base for session holders of type T. restoreSession only delegates to updateCurrentSessionData,
 * and sessionParamsFile reads through to the provider on each access.
 */
package com.fenriro.sdk.core.session

import com.fenriro.sdk.core.data.SessionParamsProvider
import java.io.File

abstract class SessionProvider<T>(
    private val sessionParamsProvider: SessionParamsProvider
) {
    fun restoreSession() {
        updateCurrentSessionData()
    }

    val sessionParamsFile: File get() = sessionParamsProvider.sessionParamsFile

    abstract fun updateCurrentSessionData()

    abstract fun clearSession()

    abstract fun getCurrentSession(): T
}

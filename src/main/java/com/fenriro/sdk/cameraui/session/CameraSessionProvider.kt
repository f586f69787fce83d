/*
 * Provides one CameraSession per provider instance, returned unchanged by every getCurrentSession
 * call.
 */
package com.fenriro.sdk.cameraui.session

import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.session.SessionProvider

class CameraSessionProvider(
    sessionParamsProvider: SessionParamsProvider
) : SessionProvider<CameraSession>(sessionParamsProvider) {

    private val currentSession: CameraSession = CameraSession()

    override fun getCurrentSession(): CameraSession = currentSession

    /**
     * Sits after currentSession so the property is set before updateCurrentSessionData runs, since
     * Kotlin runs initializers and init blocks in declaration order.
     */
    init {
        updateCurrentSessionData()
    }

    override fun clearSession() {
    }

    override fun updateCurrentSessionData() {
    }
}

package com.fenriro.sdk.cameraui.session

import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.session.SessionProvider

class CameraSessionProvider(
    sessionParamsProvider: SessionParamsProvider
) : SessionProvider<CameraSession>(sessionParamsProvider) {

    /**
     * One session instance lasts as long as the provider.
     */
    override val currentSession: CameraSession = CameraSession()

    /**
     * Runs after currentSession is assigned, since initializers run in declaration order.
     */
    init {
        updateCurrentSessionData()
    }

    override fun clearSession() {
    }

    override fun updateCurrentSessionData() {
    }
}

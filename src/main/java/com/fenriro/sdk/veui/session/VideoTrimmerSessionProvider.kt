/*
 * Keeps one VideoTrimmerSession in sync with the session params file. The aspect, transitions and
 * drafts flag are read through SessionJsonSerializer, and a missing aspect falls back to the
 * default from aspectsProvider. The init block loads everything once, and setAspectSettings writes
 * to the file and then reads back, so the flow matches what was stored.
 */
package com.fenriro.sdk.veui.session

import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.session.SessionProvider
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.isDrafts
import com.fenriro.sdk.veui.data.SessionJsonSerializer

internal class VideoTrimmerSessionProvider(
    sessionParamsProvider: SessionParamsProvider,
    private val aspectsProvider: AspectsProvider
) : SessionProvider<VideoTrimmerSession>(sessionParamsProvider) {

    /**
     * The provider's default is only a starting value, and init replaces it with the aspect read
     * from the file.
     */
    private val currentSession = VideoTrimmerSession(
        aspectsProvider.provide().default
    )

    init {
        updateCurrentSessionData()
    }

    override fun getCurrentSession(): VideoTrimmerSession = currentSession

    private fun isDraftsMode(): Boolean {
        val entryPoint =
            SessionJsonSerializer.deserializeEntryPoint(sessionParamsFile)
        return EntryPoint.fromString(entryPoint).isDrafts()
    }

    private fun updateAspectSettings() {
        currentSession.aspect.value =
            SessionJsonSerializer.deserializeAspect(sessionParamsFile)
                ?: aspectsProvider.provide().default
    }

    private fun updateMode() {
        currentSession.isDraftsMode.value = isDraftsMode()
    }

    private fun updateTransitions() {
        val session = SessionJsonSerializer.deserializeTrimmerSession(sessionParamsFile)
        // When no trimmer session can be read, the transitions become an empty list.
        currentSession.transitions.value = session?.transitions ?: emptyList()
    }

    override fun clearSession() {
        // Only the aspect is cleared here; the transitions and drafts flag keep their values until
        // updateCurrentSessionData runs.
        setAspectSettings(null)
    }

    fun setAspectSettings(aspectSettings: AspectSettings?) {
        SessionJsonSerializer.serialize(sessionParamsFile, aspectSettings)
        // When the stored aspect reads back as null, for example after writing null, the
        // provider's default aspect is published.
        currentSession.aspect.value =
            SessionJsonSerializer.deserializeAspect(sessionParamsFile)
                ?: aspectsProvider.provide().default
    }

    override fun updateCurrentSessionData() {
        // The aspect, transitions and drafts mode are each refreshed from the same file, in that
        // order.
        currentSession.aspect.value =
            SessionJsonSerializer.deserializeAspect(sessionParamsFile)
                ?: aspectsProvider.provide().default
        updateTransitions()
        currentSession.isDraftsMode.value = isDraftsMode()
    }
}

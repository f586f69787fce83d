/*
 * Keeps one EditorSession in sync with the session params file. Each write goes through
 * SessionJsonSerializer to the file, and the effects are then read back, so the flow shows what
 * was actually persisted. The init block loads the file into the flows, so the state is ready as
 * soon as the provider is built. Parent effects come from a separate file and only go into the
 * plain parentEffects field.
 */
package com.fenriro.sdk.veui.session

import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.session.SessionProvider
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.isDrafts
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import java.io.File

internal class EditorSessionProvider(
    sessionParamsProvider: SessionParamsProvider
) : SessionProvider<EditorSession>(sessionParamsProvider) {

    /**
     * The same instance is returned for the provider's whole life, so collectors keep observing
     * one set of flows.
     */
    private val currentSession = EditorSession()

    init {
        updateCurrentSessionData()
    }

    override fun getCurrentSession(): EditorSession = currentSession

    private fun isDraftsMode(): Boolean {
        // The entry point is read as a string from the file and then parsed to decide drafts mode.
        val entryPoint = SessionJsonSerializer.deserializeEntryPoint(sessionParamsFile)
        return EntryPoint.fromString(entryPoint).isDrafts()
    }

    private fun updateEffects() {
        currentSession.effects.value =
            SessionJsonSerializer.deserializeEditorEffects(sessionParamsFile)
    }

    private fun updateMode() {
        currentSession.isDraftsMode.value = isDraftsMode()
    }

    override fun clearSession() {
        // The empty effects are written before the reload, so updateCurrentSessionData then reads
        // the cleared file rather than the old effects.
        setAllEffects(EditorSession.EMPTY_EFFECTS)
        currentSession.parentEffects = null
        updateCurrentSessionData()
    }

    fun getMusicEffects(): List<SerializableMusicEffectParams> {
        val params = sessionParamsFile
        return SessionJsonSerializer.deserializeMusicEffects(params)
    }

    fun setAllEffects(effects: SessionJsonSerializer.SerializedEditorEffects) {
        // The lambda ignores what was stored and returns the given effects, which replace the
        // stored ones.
        SessionJsonSerializer.serializeEditorEffects(sessionParamsFile) { effects }
        currentSession.effects.value =
            SessionJsonSerializer.deserializeEditorEffects(sessionParamsFile)
    }

    fun setMusicEffects(musicEffects: Iterable<SerializableMusicEffectParams>) {
        SessionJsonSerializer.serializeMusicEffects(sessionParamsFile, musicEffects)
        // Only the music part is written, but the full effects are read back so the flow reflects
        // the whole file.
        currentSession.effects.value =
            SessionJsonSerializer.deserializeEditorEffects(sessionParamsFile)
    }

    override fun updateCurrentSessionData() {
        currentSession.effects.value =
            SessionJsonSerializer.deserializeEditorEffects(sessionParamsFile)
        currentSession.isDraftsMode.value = isDraftsMode()
    }

    fun updateParentEffects(parentSessionParamsFile: File) {
        // The other file is only read, and the session's own params file is not changed.
        currentSession.parentEffects =
            SessionJsonSerializer.deserializeEditorEffects(parentSessionParamsFile)
    }
}

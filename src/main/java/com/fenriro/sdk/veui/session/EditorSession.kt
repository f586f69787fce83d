/*
 * Holds the editor's observable session state: the current effects, the drafts-mode flag, and the
 * effects of a parent session as a plain, unobserved value.
 */
package com.fenriro.sdk.veui.session

import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableColorParams
import kotlinx.coroutines.flow.MutableStateFlow

class EditorSession {

    val effects: MutableStateFlow<SessionJsonSerializer.SerializedEditorEffects> = MutableStateFlow(EMPTY_EFFECTS)
    val isDraftsMode: MutableStateFlow<Boolean> = MutableStateFlow(false)
    var parentEffects: SessionJsonSerializer.SerializedEditorEffects? = null

    companion object {
        /**
         * This is the baseline for the effects flow at creation, and the value a provider writes
         * back when the session is cleared.
         */
        val EMPTY_EFFECTS = SessionJsonSerializer.SerializedEditorEffects(
            SerializableColorParams(""),
            1f,
            1f,
            emptyList(),
            emptyList(),
            emptyList(),
            SerializableAutoCutEffectsParams()
        )
    }

}

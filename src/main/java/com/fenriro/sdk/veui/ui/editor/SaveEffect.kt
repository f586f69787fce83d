package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal fun EditorViewModel.serializeEffect(effect: ObjectEffect) {
    val sessionParamsFile = sessionHelper.sessionParamsFile
    // Stores this one effect; nothing is written when preparation returns null.
    SessionJsonSerializerHelper
        .prepareObjectEffectForSerialization(
            effect,
            sessionHelper
        )?.let {
            SessionJsonSerializer.serializeObjectEffect(
                sessionParamsFile,
                it,
            )
        }
}

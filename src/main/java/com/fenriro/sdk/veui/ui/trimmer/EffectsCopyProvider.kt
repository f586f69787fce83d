/*
 * Supplies a copy of the current serialized effects with videoVolume set to original and
 * additionalSourceVolume set to additional, leaving every other field to copy.
 */
package com.fenriro.sdk.veui.ui.trimmer

import com.fenriro.sdk.veui.data.SessionJsonSerializer.SerializedEditorEffects

private class EffectsCopyProvider(
    private val current: SerializedEditorEffects,
    private val original: Float,
    private val additional: Float
) : Function0<SerializedEditorEffects> {
    override fun invoke(): SerializedEditorEffects {
        return current.copy(
            videoVolume = original,
            additionalSourceVolume = additional
        )
    }
}

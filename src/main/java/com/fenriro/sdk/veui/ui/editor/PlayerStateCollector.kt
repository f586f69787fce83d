/*
 * Reacts to player state changes: on FINISHED it moves the editor position to the total duration,
 * and on IDLE or FINISHED it stops any effect waiting to be stopped.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.playback.PlayerState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Callback for collecting Flow<PlayerState>
 */
internal class PlayerStateCollector(private val model: EditorViewModel) : FlowCollector<PlayerState> {
    override suspend fun emit(value: PlayerState) {
        if (value == PlayerState.FINISHED) {
            // A null total duration sets the position to 0.
            model.editorPositionUpdateData.value =
                model.editorTotalDurationData.value ?: 0
        }
        if ((value == PlayerState.IDLE || value == PlayerState.FINISHED)) {
            model.applyingEffectToStop?.let { model.stopApplyingEffectInternal(it) }
            // Cleared after stopping so the same effect is not stopped again on a later IDLE or
            // FINISHED.
            model.applyingEffectToStop = null
        }
    }
}

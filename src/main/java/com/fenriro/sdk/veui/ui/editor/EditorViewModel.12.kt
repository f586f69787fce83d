package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState

internal class EditorViewModel : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    data class AppliedEffectsState(
        val containsColor: Boolean,
        val containsTime: Boolean,
        val containsVisual: Boolean,
        val containsMask: Boolean,
        val containsMusic: Boolean,
        val containsText: Boolean,
        val containsSticker: Boolean,
        val containsInteraction: Boolean,
        val containsBlur: Boolean,
        val containsCaptions: Boolean,
        val containsAutoCutState: Boolean,
        val showCaptions: Boolean
    )

    sealed class EditorNextAction {
        /**
         * Both handlers default to no-ops, so a dialog may be built with either button doing
         * nothing. The lambdas also take part in the generated equals and hashCode.
         */
        data class ShowDialog(
            val alertType: AlertType,
            val positiveBlock: () -> Unit = {},
            val negativeBlock: () -> Unit = {}
        ) : EditorNextAction()

        data class DoActionNext(val onActionNext: () -> Unit) : EditorNextAction()
    }

    /**
     * Each state is a singleton object, so states compare by identity, and a when over this sealed
     * class must handle every state.
     */
    sealed class WaitingState {
        object Idle : WaitingState()
        object DraftSaving : WaitingState()
        object DraftSaved : WaitingState()
        object DraftClosed : WaitingState()
        object EffectsLoading : WaitingState()
        object EffectsLoaded : WaitingState()
        object EffectActivation : WaitingState()
        object EffectActivated : WaitingState()
    }

    data class AdjustTrackData(
        val audioDurationMs: Long,
        val videoDurationMs: Long,
        val startPosition: Long
    )

    data class AdjustTrackDurations(
        val timeStart: String,
        val trackDuration: String
    )

    data class AutoCutMusicStateWithScroll(
        val autoCutMusicState: List<AutoCutTrackWithState>,
        val needToScrollEvent: Event<Boolean>
    )
}

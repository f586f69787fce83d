/*
 * Wraps each collected list of auto-cut tracks with state, together with the view model's scroll
 * flag, and posts the pair as the view model's auto-cut music state.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState
import kotlinx.coroutines.flow.FlowCollector

internal class AutoCutMusicStateCollector(private val model: EditorViewModel) : FlowCollector<List<AutoCutTrackWithState>> {
    override suspend fun emit(value: List<AutoCutTrackWithState>) {
        // postValue hands the value to the main thread, so emit may run on any dispatcher; the
        // scroll flag is read at emit time.
        model._autoCutMusicState.postValue(
            EditorViewModel.AutoCutMusicStateWithScroll(
                value,
                model.needToScrollRecommendedSoundToStart
            )
        )
    }
}

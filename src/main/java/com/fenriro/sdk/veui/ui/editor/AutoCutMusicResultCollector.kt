/*
 * Feeds each auto-cut track list collected from a flow through the view model's mapper, then emits
 * the mapped result on its mutableAutoCutMusicResult flow.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import kotlinx.coroutines.flow.FlowCollector

internal class AutoCutMusicResultCollector(private val model: EditorViewModel) : FlowCollector<List<AutoCutTrack>> {
    override suspend fun emit(value: List<AutoCutTrack>) {
        model.mutableAutoCutMusicResult.emit(
            model.mapAutoCutMusicResult(autoCutMusicResultList = value)
        )
    }
}

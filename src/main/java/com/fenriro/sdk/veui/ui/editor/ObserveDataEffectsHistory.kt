/*
 * Forwards the effects history, a stack of lists of timeline entry positions, to the editor
 * overlay view's setEffectsHistory each time it is invoked.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import java.util.ArrayList
import java.util.Stack

// Used by EditorFragment.observeData.
internal class ObserveDataEffectsHistory(
    private val binding: FragmentEditorBinding
) : Function1<Stack<ArrayList<TimeLineEntryPosition>>, Unit> {
    override fun invoke(history: Stack<ArrayList<TimeLineEntryPosition>>) {
        binding.editorOverlayView.setEffectsHistory(history)
    }
}

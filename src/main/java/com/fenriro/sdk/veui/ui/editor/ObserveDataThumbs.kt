package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

// generated lambda from com.fenriro.sdk.veui.ui.editor.EditorFragment.observeData, EditorFragment$observeData$1$1$5
internal suspend fun observeThumbsBitmapData(model: EditorViewModel, binding: FragmentEditorBinding) {
    // Suspends the caller while thumbnailsBitmapData emits; cancel the coroutine to stop
    // collecting.
    model.thumbnailsBitmapData.collect(ObserveDataThumbsCollector(binding))
}

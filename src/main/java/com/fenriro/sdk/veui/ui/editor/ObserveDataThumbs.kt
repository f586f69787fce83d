/*
 * Collects the model's thumbnail bitmap flow, pushing each emitted list to the overlay through
 * ObserveDataThumbsCollector.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

// Used by EditorFragment.observeData.
internal suspend fun observeThumbsBitmapData(model: EditorViewModel, binding: FragmentEditorBinding) {
    // Suspends until the flow completes or the calling coroutine is cancelled.
    model.thumbnailsBitmapData.collect(ObserveDataThumbsCollector(binding))
}

package com.fenriro.sdk.veui.ui.editor

import android.graphics.Bitmap
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import kotlinx.coroutines.flow.FlowCollector

// generated lambda from com.fenriro.sdk.veui.ui.editor.EditorFragment.observeData, EditorFragment$observeData$1$1$5$1
internal class ObserveDataThumbsCollector(
    private val binding: FragmentEditorBinding
) : FlowCollector<List<Bitmap>> {
    override suspend fun emit(value: List<Bitmap>) {
        // Passes each bitmap list from thumbnailsBitmapData straight to the overlay view, empty
        // lists included.
        binding.editorOverlayView.setThumbs(value)
    }
}

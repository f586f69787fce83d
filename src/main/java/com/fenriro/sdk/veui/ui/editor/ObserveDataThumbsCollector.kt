/*
 * Flow collector that hands each emitted list of thumbnail bitmaps to the editor overlay view's
 * setThumbs as it arrives.
 */
package com.fenriro.sdk.veui.ui.editor

import android.graphics.Bitmap
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import kotlinx.coroutines.flow.FlowCollector

// Used by observeThumbsBitmapData, from EditorFragment.observeData.
internal class ObserveDataThumbsCollector(
    private val binding: FragmentEditorBinding
) : FlowCollector<List<Bitmap>> {
    override suspend fun emit(value: List<Bitmap>) {
        binding.editorOverlayView.setThumbs(value)
    }
}

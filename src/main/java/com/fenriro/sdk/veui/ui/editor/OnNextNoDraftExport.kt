/*
 * Callback that sets export parameters from the stored video ranges, then calls onActionNext with
 * the stored skip-export flag and no draft.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.ve.domain.VideoRangeList

internal class OnNextNoDraftExport(
    private val viewModel: EditorViewModel,
    private val videoRanges: VideoRangeList,
    private val onActionNext: (skipExport: Boolean, draftId: Draft?) -> Unit,
    private val skipExport: Boolean
) : Function0<Unit> {
    override fun invoke() {
        viewModel.setExportParams(videoRanges)
        onActionNext(skipExport, null)
    }
}

/*
 * Callback that gets a draft from the view model, sets export parameters from the video ranges,
 * and then passes the skip-export flag and that draft to onActionNext.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.ve.domain.VideoRangeList

internal class OnNextUpdateDraftExport(
    private val viewModel: EditorViewModel,
    private val videoRanges: VideoRangeList,
    private val onActionNext: (skipExport: Boolean, draftId: Draft?) -> Unit,
    private val skipExport: Boolean
) : Function0<Unit> {
    override fun invoke() {
        // The current draft is updated when the view model reports that it should be, otherwise it
        // is saved.
        val draft = if (viewModel.shouldUpdateCurrentDraft()) viewModel.updateCurrentDraft()
        else viewModel.saveCurrentDraft()
        viewModel.setExportParams(videoRanges)
        onActionNext(skipExport, draft)
    }
}

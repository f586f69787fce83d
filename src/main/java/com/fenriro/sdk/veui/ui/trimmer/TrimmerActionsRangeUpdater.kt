/*
 * Rebuilds the trimmer action list from getActionList(false) when the selected range becomes null.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.domain.TrimmerAction

private class TrimmerActionsRangeUpdater(
    private val liveData: MediatorLiveData<List<CheckableData<TrimmerAction>>>,
    private val viewModel: VideoTrimmerViewModel
) : Function1<VideoRecordRange?, Unit> {
    override fun invoke(range: VideoRecordRange?) {
        // A non-null range changes nothing, so the previously published list stays in place.
        if (range == null) {
            liveData.value = viewModel.getActionList(false)
        }
    }
}

/*
 * Exposes the export state to the sharing screen by merging an initial Inactive value with the
 * results ExportFlowManager publishes into one LiveData.
 */
package com.fenriro.sdk.veui.ui.sharing

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult

internal class VideoSharingViewModel(
    private val exportFlowManager: ExportFlowManager,
) : ViewModel() {

    private val initExport = MutableLiveData<ExportResult.Inactive>(ExportResult.Inactive)

    val exportResultData = MediatorLiveData<ExportResult>().apply {
        // The Inactive seed gives observers a state before any export result arrives; later
        // resultData values overwrite it.
        addSource(initExport) { this.value = it }
        addSource(exportFlowManager.resultData) { this.value = it }
    }
}

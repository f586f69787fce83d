/*
 * Clears session data after export by asking the DraftManager to reset its previous draft.
 */
package com.fenriro.sdk.ve.flow.session

import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.export.data.ExportSessionHelper

class FlowExportSessionHelper(
    private val draftManager: DraftManager
) : ExportSessionHelper {

    override fun cleanSessionData() {
        draftManager.resetPreviousDraft()
    }
}

package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.core.data.Session
import java.util.Stack

/**
 * Parameters for restoring video drafts
 *
 * @property SingleDraft restore for a single video
 * @property MultipleDrafts restore for multiple videos
 */
sealed class DraftRestoreParams {
    /**
     *  Helper class for restoring single video from its draft
     *
     *  @property sessionStack stack of video sessions
     *  @property forceRestore whether the restore is forced
     */
    data class SingleDraft(
        val sessionStack: Stack<Session>,
        val forceRestore: Boolean
    ) : DraftRestoreParams()

    /**
     *  Helper class for restoring multiple videos
     */
    object MultipleDrafts : DraftRestoreParams()
}

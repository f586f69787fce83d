package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager

/**
 * Set [draft] as current for [DraftManager] and run [block].
 * After work, return the old current draft.
 */
inline fun <T> DraftManager.runWithDraft(draft: Draft, block: () -> T): T {
    val oldDraft = current.value
    setCurrentDraft(draft, deleteEmpty = false)
    return try {
        block.invoke()
    } finally {
        // Runs in finally so the previous current draft comes back even if block throws.
        setCurrentDraft(oldDraft)
    }
}

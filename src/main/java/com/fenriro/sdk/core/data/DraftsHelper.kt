package com.fenriro.sdk.core.data

import android.content.Intent
import kotlinx.coroutines.flow.StateFlow

interface DraftsHelper {
    /**
     * Updates current draft in the Editor with [draft] data and opens the Editor.
     * Video duration is not changed.
     */
    fun openDraft(draft: Draft): Intent

    /**
     * Opens the Editor with the saved last edited draft
     */
    fun openLastDraft(): Intent

    /**
     * Deletes the [draft] from storage
     */
    fun delete(draft: Draft)

    /**
     * Deletes all existing drafts from storage
     */
    fun deleteAll()

    /**
     * A StateFlow, so value always holds the latest drafts list and new collectors receive it
     * immediately.
     */
    val allDrafts: StateFlow<List<Draft>>
}

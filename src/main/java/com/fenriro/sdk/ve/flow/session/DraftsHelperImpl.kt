/*
 * Exposes the DraftManager's drafts as a StateFlow, with the current draft removed and the rest
 * sorted newest first. It also turns a chosen draft into an Intent for VideoCreationActivity.
 * Deletions go back through the manager, so the list updates from the manager's flows.
 */
package com.fenriro.sdk.ve.flow.session

import android.content.Context
import android.content.Intent
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DraftsHelper
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class DraftsHelperImpl(
    private val context: Context,
    private val draftManager: DraftManager,
) : DraftsHelper {

    /**
     * Built from the manager's present values with the same filter and sort, so allDrafts is
     * correct before combine first emits.
     */
    private val initialDrafts = draftManager.allDrafts.value.minus(draftManager.current.value)

    /**
     * Shared eagerly on the main dispatcher, so the methods below can read value at once.
     */
    override val allDrafts: StateFlow<List<Draft>> = combine(
        draftManager.allDrafts,
        draftManager.current
    ) { all, current ->
        all.minus(current)
    }.stateIn(
        CoroutineScope(Dispatchers.Main),
        SharingStarted.Eagerly,
        initialDrafts
    )

    // Drops every draft that matches the given one and sorts the rest, newest first
    private fun List<Draft>.minus(draft: Draft): List<Draft> =
        filter { !it.sameAs(draft) }.sortedByDescending { it.creationTimestampMs }

    override fun openDraft(draft: Draft): Intent {
        return VideoCreationActivity.startFromDrafts(context, draft)
    }

    /**
     * Passes null to startFromDrafts when the list is empty.
     */
    override fun openLastDraft(): Intent {
        return VideoCreationActivity.startFromDrafts(
            context,
            allDrafts.value.maxByOrNull { it.creationTimestampMs }
        )
    }

    /**
     * Drafts missing from allDrafts are not deleted, and that includes the current one.
     */
    override fun delete(draft: Draft) {
        if (allDrafts.value.any { it.sameAs(draft) }) {
            draftManager.delete(draft)
        }
    }

    override fun deleteAll() {
        allDrafts.value.forEach(::delete)
    }
}

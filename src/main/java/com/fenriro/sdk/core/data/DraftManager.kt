package com.fenriro.sdk.core.data

import kotlinx.coroutines.flow.StateFlow

/**
 * Draft storage comes from StorageProviderFactory, so each manager also supplies the storage its
 * drafts use.
 */
interface DraftManager : StorageProviderFactory {
    /**
     * Listen to list of all drafts
     */
    val allDrafts: StateFlow<List<Draft>>

    /**
     * Listen to currently edited draft. [allDrafts] should contain current draft.
     */
    val current: StateFlow<Draft>

    /**
     * Adds [current] draft to [allDrafts]. Saves current draft to [lastDraft]
     */
    fun addNewDraft(): Draft

    /**
     * Make a copy of the provided [draft] (current draft by default). If [overwriteCover]
     * is true then create cover from the newest videoSlices in the [Draft.dir].
     * The new draft will be added to the drafts list automatically, along with the lastDraft update
     */
    fun copy(draft: Draft = current.value, overwriteCover: Boolean = false): Draft

    /**
     * Set current [draft]. Update [allDrafts].
     * @param clearPrevious if True - set the provided [draft] as current draft without last draft storing
     * and without adding it to the list of all drafts [allDrafts].
     * @param notifyListeners if False - don't propagate draft changes notification. Useful when need to
     * update the current Draft with new preview and duration.
     */
    fun setCurrentDraft(
        draft: Draft,
        overwriteCover: Boolean = false,
        deleteEmpty: Boolean = true,
    )

    /**
     * Deletes the current draft if no [draft] provided or removes provided [draft].
     *
     * When the draft is removed (or updated),
     * its files should be immediately deleted from storage
     */
    fun delete(draft: Draft = current.value)

    /**
     * Updates the current draft with the provided [draft]
     *
     * Note: if the provided draft has a different directory,
     * then the current draft's files in previous directory must be deleted
     */
    fun update(draft: Draft)

    /**
     * Remove last stored draft, which has been erased from list of all drafts.
     * [current] draft is erased from [allDrafts]. [lastDraft] is set as [current].
     */
    fun resetPreviousDraft()
}

/*
 * Holds the drafts screen state: a list of every draft except the current one, newest first,
 * exposed as LiveData. Draft deletion runs on the IO dispatcher, and user choices are sent to
 * observers as one-off DraftAction events.
 */
package com.fenriro.sdk.veui.ui.drafts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class DraftsViewModel(
    val draftOptionsDialogProvider: PopUpDialogProvider,
    private val draftManager: DraftManager,
) : ViewModel() {

    /**
     * combine recomputes whenever either flow emits; for drafts with timestamps 100, 300 and 200
     * where 300 is current, the list becomes [200, 100].
     */
    val draftsData = draftManager.allDrafts
        .combine(draftManager.current) { all, current ->
            all.filterNot { it.sameAs(current) }
                .sortedByDescending { it.creationTimestampMs }
        }.asLiveData()

    private val _draftActionData = MutableLiveData<Event<DraftAction>>()
    val draftActionData: LiveData<Event<DraftAction>> = _draftActionData

    fun removeDraft(draft: Draft) {
        // Deletion runs on the IO dispatcher so storage work stays off the main thread.
        viewModelScope.launch(CoroutineDispatcherProvider.IO){
            draftManager.delete(draft)
        }
    }

    fun sendDraftRemoveIntentEvent(data: Draft) {
        // Setting value directly requires the main thread, so these senders must be called from UI
        // code.
        _draftActionData.value = Event(DraftAction.RemoveIntent(data))
    }

    fun setCurrentDraft(draft: Draft) {
        _draftActionData.value = Event(DraftAction.CurrentChanged(draft))
    }

    sealed class DraftAction {
        data class RemoveIntent(val draft: Draft) : DraftAction()
        data class CurrentChanged(val draft: Draft) : DraftAction()
    }

}

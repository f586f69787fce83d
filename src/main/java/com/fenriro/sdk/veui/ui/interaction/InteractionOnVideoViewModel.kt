/*
 * Debounced interest search. Each new non-empty query cancels any pending search, waits
 * taskDelayMs, loads on the IO dispatcher, and posts the result to interestsData. A null or empty
 * query is ignored and leaves any running search going.
 */
package com.fenriro.sdk.veui.ui.interaction

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.veui.data.InterestLoader
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class InteractionOnVideoViewModel(
    private val interestLoader: InterestLoader,
    private val taskDelayMs: Long
) : EditorBaseViewModel() {

    val interestsData = MutableLiveData<InterestResult>()

    private var searchInterestsJob: Job? = null

    fun processQuery(str: String?) {
        str?.let { query->
            if(query.isNotEmpty()) {
                searchInterestsJob?.cancel()

                searchInterestsJob = viewModelScope.launch(Dispatchers.IO) {
                    delay(taskDelayMs)
                    val interestResult = interestLoader.loadInterests(query)
                    // postValue is used because this runs off the main thread.
                    interestsData.postValue(interestResult)
                }
            }
        }
    }
}

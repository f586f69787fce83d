/*
 * Base view model whose editor subclasses start coroutines through viewModelScope, so that work is
 * cancelled when the view model is cleared. It also has a helper that sets the additional audio
 * volume on recording ranges.
 */
package com.fenriro.sdk.veui.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal abstract class EditorBaseViewModel : ViewModel() {

    /**
     * Always runs on the IO dispatcher, while launchCoroutine uses the given context or the
     * scope's default main dispatcher.
     */
    fun <T> async(body: suspend CoroutineScope.() -> T): Deferred<T> {
        return viewModelScope.async(CoroutineDispatcherProvider.IO, block = body)
    }

    fun launchCoroutine(
        context: CoroutineContext = EmptyCoroutineContext,
        body: suspend CoroutineScope.() -> Unit
    ): Job = viewModelScope.launch(context, block = body)

    /**
     * Builds a new list of copies that differ only in volume; the input list is left untouched.
     */
    fun applyAdditionalAudioVolume(input: List<VideoRecordRange>, volume: Float) = input.map {
        it.copy(additionalAudioSourceVolume = volume)
    }

}

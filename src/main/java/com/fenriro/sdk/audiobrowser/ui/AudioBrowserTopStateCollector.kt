package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.AudioBrowserState
import kotlinx.coroutines.flow.FlowCollector
import java.util.Stack

/**
 * Uses peek, so the stack passed downstream keeps all its entries.
 */
internal class AudioBrowserTopStateCollector(private val downstream: FlowCollector<AudioBrowserState?>) : FlowCollector<Stack<AudioBrowserState>> {
    // Emits the top of the state stack, or null when the stack is empty.
    override suspend fun emit(value: Stack<AudioBrowserState>) {
        downstream.emit(if (!value.empty()) value.peek() else null)
    }
}

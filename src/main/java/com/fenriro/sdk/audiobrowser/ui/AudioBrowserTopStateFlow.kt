/*
 * Turns a flow of state stacks into a flow of whichever state is on top, wrapping each downstream
 * collector so that an empty stack yields null.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.AudioBrowserState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import java.util.Stack

internal class AudioBrowserTopStateFlow(private val upstream: Flow<Stack<AudioBrowserState>>) : Flow<AudioBrowserState?> {
    override suspend fun collect(collector: FlowCollector<AudioBrowserState?>) {
        upstream.collect(AudioBrowserTopStateCollector(collector))
    }
}

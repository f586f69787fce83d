/*
 * Forwards each connection state emitted by a flow to the view model, reduced to a single
 * connected flag by isConnected.
 */
package com.fenriro.android.sdk.ve.timeline.`object`

import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.data.isConnected
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionStateCollector(
    private val viewModel: ObjectEffectEditorViewModel
) : FlowCollector<ConnectionState> {

    /**
     * Runs once per emitted value; nothing is kept between emissions.
     */
    override suspend fun emit(connectionState: ConnectionState) {
        handleConnectionState(connectionState)
    }

    private fun handleConnectionState(connectionState: ConnectionState) {
        viewModel.setHasConnection(connectionState.isConnected())
    }
}

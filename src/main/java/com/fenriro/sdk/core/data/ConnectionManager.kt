package com.fenriro.sdk.core.data

import kotlinx.coroutines.flow.StateFlow

/**
 * Internet connection manager.
 */
interface ConnectionManager {

    /**
     * Current internet connection state
     */
    val hasConnection: StateFlow<ConnectionState>

    /**
     * Starts updating hasConnection; stopListenConnectionChanges is the matching call that ends
     * it.
     */
    fun startListenConnectionChanges()

    fun stopListenConnectionChanges()
}

package com.fenriro.sdk.ve.flow.mediacontent

/**
 * Watches the device's media for changes while registered.
 */
interface MediaContentObserver {
    fun registerContentObservers()

    fun unregisterContentObservers()
}

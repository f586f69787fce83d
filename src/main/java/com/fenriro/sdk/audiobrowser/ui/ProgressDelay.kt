/*
 * Suspends the calling coroutine for 300 milliseconds; private, so callable only within this file.
 */
package com.fenriro.sdk.audiobrowser.ui

import kotlinx.coroutines.delay

private suspend fun progressDelay() {
    // Suspends without blocking the thread and can be cancelled.
    delay(300)
}

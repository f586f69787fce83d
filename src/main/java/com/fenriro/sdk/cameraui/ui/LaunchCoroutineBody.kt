/*
 * Runs the given suspend block with the receiver scope and returns when the block finishes.
 */
package com.fenriro.sdk.cameraui.ui

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.launchCoroutineBody(body: suspend CoroutineScope.() -> Unit) {
    body()
}

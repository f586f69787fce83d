/*
 * Cancellation flag: the callback returns true until dispose is called, then false from any
 * thread.
 */
package com.fenriro.sdk.ve.data.autocut

class AutoCutProcessDisposable {
    @Volatile
    private var shouldContinueProcessing = true

    fun dispose() {
        shouldContinueProcessing = false
    }

    fun provideCallback(): () -> Boolean {
        return { shouldContinueProcessing }
    }
}

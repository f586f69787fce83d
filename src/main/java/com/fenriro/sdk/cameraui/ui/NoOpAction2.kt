/*
 * A singleton empty callback; calling it has no effect and returns Unit.
 */
package com.fenriro.sdk.cameraui.ui

private object NoOpAction2 : Function0<Unit> {
    override fun invoke() = Unit
}

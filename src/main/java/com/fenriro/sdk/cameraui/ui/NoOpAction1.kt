/*
 * A stateless no-argument callback that does nothing, for slots that need some handler.
 */
package com.fenriro.sdk.cameraui.ui

private object NoOpAction1 : Function0<Unit> {
    override fun invoke() = Unit
}

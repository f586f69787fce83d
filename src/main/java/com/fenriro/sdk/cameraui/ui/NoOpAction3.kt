/*
 * Does nothing when called; it is a shared object, so no new instance is made per use.
 */
package com.fenriro.sdk.cameraui.ui

private object NoOpAction3 : Function0<Unit> {
    override fun invoke() = Unit
}

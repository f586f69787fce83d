package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.ActionHandler

/**
 * Resolves [ActionHandler] from the dependency scope of the given component.
 */
class InjectActionHandler(
    val callbacks: ComponentCallbacks,
    val qualifier: eu.a_2?,
    val parameters: Function0<Any?>?
) : Function0<Any> {
    /**
     * The lookup runs on every invoke; the result is typed Any, so callers cast it.
     */
    override fun invoke(): Any =
        qt.a_2.a(callbacks).f(ActionHandler::class, qualifier, parameters)
}

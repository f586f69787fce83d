/*
 * Each call looks up an ActionHandler in the Koin scope of the given component, so the lookup can
 * be deferred until the handler is needed.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import com.fenriro.sdk.core.domain.ActionHandler

/**
 * Resolves [ActionHandler] from the dependency scope of the given component.
 */
class InjectActionHandler(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : Function0<Any> {
    /**
     * The opt-in is required because getKoinScope is internal Koin API.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): Any =
        callbacks.getKoinScope().get(ActionHandler::class, qualifier, parameters)
}

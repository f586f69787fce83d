/*
 * Resolves a CaptionsProcessor from the Koin scope of the given component each time it is invoked,
 * passing through the optional qualifier and parameters.
 */
package com.fenriro.sdk.veui.ui.editor

import org.koin.core.annotation.KoinInternalApi
import android.content.ComponentCallbacks
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
internal class CaptionsProcessorProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> CaptionsProcessor {
    /**
     * Nothing is cached here, so each call asks the scope again and gets whatever its definition
     * yields.
     */
    override fun invoke(): CaptionsProcessor = callbacks.getKoinScope().get(
        clazz = CaptionsProcessor::class,
        qualifier = qualifier,
        parameters = parameters
    )
}

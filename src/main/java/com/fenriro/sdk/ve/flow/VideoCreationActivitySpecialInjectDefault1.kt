package com.fenriro.sdk.ve.flow

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [ExportResultHandler] from Koin for [VideoCreationActivity].
 */
class VideoCreationActivitySpecialInjectDefault1(
    private val thiz: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ExportResultHandler {

    override fun invoke(): ExportResultHandler {
        // Resolves from the Koin scope of thiz on every invoke; null qualifier and parameters pass
        // through unchanged.
        return thiz.getKoinScope().get(ExportResultHandler::class, qualifier, parameters)
    }
}

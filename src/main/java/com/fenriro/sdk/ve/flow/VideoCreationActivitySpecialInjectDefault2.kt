package com.fenriro.sdk.ve.flow

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.MediaNavigationProcessor
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [MediaNavigationProcessor] from Koin for [VideoCreationActivity].
 */
class VideoCreationActivitySpecialInjectDefault2(
    private val thiz: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> MediaNavigationProcessor {

    override fun invoke(): MediaNavigationProcessor {
        // Looks up the Koin scope of thiz on every call; a null qualifier selects the unqualified
        // MediaNavigationProcessor definition.
        return thiz.getKoinScope()
            .get(MediaNavigationProcessor::class, qualifier, parameters)
    }
}

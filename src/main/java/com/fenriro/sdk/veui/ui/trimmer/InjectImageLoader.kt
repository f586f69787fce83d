/*
 * Resolves an ImageLoader from the given component's Koin scope each time it is invoked, passing
 * through the optional qualifier and parameter producer.
 */
package com.fenriro.sdk.veui.ui.trimmer

import org.koin.core.parameter.ParametersHolder
import org.koin.core.annotation.KoinInternalApi
import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.core.qualifier.Qualifier
import org.koin.android.ext.android.getKoinScope

@OptIn(KoinInternalApi::class)
internal class InjectImageLoader(
    private val componentCallbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<ImageLoader> {
    /**
     * Nothing is cached here, so each invoke repeats the scope lookup.
     */
    override fun invoke(): ImageLoader {
        return componentCallbacks.getKoinScope().get(ImageLoader::class, qualifier, parameters)
    }
}

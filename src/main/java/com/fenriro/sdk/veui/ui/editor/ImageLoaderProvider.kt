/*
 * Resolves an ImageLoader from the Koin scope of the given component on each call, passing along
 * the optional qualifier and parameters.
 */
package com.fenriro.sdk.veui.ui.editor

import org.koin.core.annotation.KoinInternalApi
import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
internal class ImageLoaderProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> ImageLoader {
    /**
     * Each invoke queries the scope anew, with no local caching.
     */
    override fun invoke(): ImageLoader = callbacks.getKoinScope().get(
        clazz = ImageLoader::class,
        qualifier = qualifier,
        parameters = parameters
    )
}

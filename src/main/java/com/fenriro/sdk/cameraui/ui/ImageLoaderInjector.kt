/*
 * Supplies an ImageLoader on demand by resolving it from the Koin scope of the given component,
 * using the optional qualifier and parameter factory.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class ImageLoaderInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ImageLoader {
    /**
     * The opt-in is required by getKoinScope. Resolution runs on every invoke rather than once at
     * construction.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): ImageLoader = callbacks.getKoinScope().get(ImageLoader::class, qualifier, parameters)
}

/*
 * Koin definition function that builds an ImageConverter from the scope's Android context plus a
 * MediaSizeResolver, MediaResolutionProvider and AspectRatioProvider, all resolved from the same
 * scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.ImageConverter
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Image converter
 */
internal object ImageConverterDefinition : Function2<Scope, ParametersHolder, ImageConverter> {
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): ImageConverter {
        // Named arguments keep this call valid if the constructor's parameter order changes; each
        // of the three types must be resolvable or the lookup throws.
        return ImageConverter(
            context = scope.androidContext(),
            mediaSizeResolver = scope.get<MediaSizeResolver>(),
            mediaResolutionProvider = scope.get<MediaResolutionProvider>(),
            aspectRatioProvider = scope.get<AspectRatioProvider>()
        )
    }
}

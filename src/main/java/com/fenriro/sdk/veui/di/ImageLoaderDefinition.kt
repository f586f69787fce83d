/*
 * Builds a GlideImageLoader bound to whichever Fragment, View or Context is passed as the first
 * Koin parameter when the loader is requested.
 */
package com.fenriro.sdk.veui.di

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.veui.data.GlideImageLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ImageLoaderDefinition : Function2<Scope, ParametersHolder, ImageLoader> {
    /**
     * Registered as a factory, so each lookup gets its own loader. Any other parameter type, such
     * as a Uri, ends in IllegalArgumentException.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ImageLoader {
        // The first definition parameter is the image source: a Fragment, a View or a Context
        return when (val context = params.component1<Any>()) {
            is Fragment -> GlideImageLoader(fragment = context)
            is View -> GlideImageLoader(targetView = context)
            is Context -> GlideImageLoader(context = context)
            else -> throw IllegalArgumentException("Illegal source for GlideImageLoader")
        }
    }
}

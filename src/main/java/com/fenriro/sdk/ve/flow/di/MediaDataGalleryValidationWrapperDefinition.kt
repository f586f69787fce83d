/*
 * Koin definition that combines the Context with a video validator and an image validator into one
 * MediaDataGalleryValidationWrapper.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object MediaDataGalleryValidationWrapperDefinition : Function2<Scope, ParametersHolder, MediaDataGalleryValidationWrapper> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): MediaDataGalleryValidationWrapper {
        val context: Context = scope.get()
        // Both validators share one type, so only the named qualifier decides which binding Koin
        // returns. A name with no registered definition makes get throw.
        val videoValidator: MediaDataGalleryValidator = scope.get(qualifier = named("videoDataValidator"))
        val imageValidator: MediaDataGalleryValidator = scope.get(qualifier = named("imageDataValidator"))
        return MediaDataGalleryValidationWrapper(context, videoValidator, imageValidator)
    }
}

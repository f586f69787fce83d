/*
 * Koin definition function with the same body as GalleryDurationFormatterDefinition; each call
 * builds a new GalleryDurationFormatter, so the function itself caches no instance.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.veui.domain.GalleryDurationFormatter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GalleryDurationFormatterSingletonDefinition : Function2<Scope, ParametersHolder, DurationFormatter> {
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): DurationFormatter =
        GalleryDurationFormatter()
}

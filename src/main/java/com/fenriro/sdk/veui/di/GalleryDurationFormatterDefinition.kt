/*
 * Koin definition function that returns a new GalleryDurationFormatter as the DurationFormatter,
 * reading nothing from the scope or the parameters passed in.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.veui.domain.GalleryDurationFormatter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GalleryDurationFormatterDefinition : Function2<Scope, ParametersHolder, DurationFormatter> {
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): DurationFormatter =
        GalleryDurationFormatter()
}

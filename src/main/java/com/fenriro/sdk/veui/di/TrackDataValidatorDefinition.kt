/*
 * Koin definition function that builds TrackDataValidatorImpl around the DurationExtractor
 * registered under the name audioDurationExtractor; an unqualified DurationExtractor is not picked
 * up, so the names must match.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackDataValidatorImpl
import com.fenriro.sdk.core.media.DurationExtractor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Track data validator
 */
internal object TrackDataValidatorDefinition : Function2<Scope, ParametersHolder, TrackDataValidator> {
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): TrackDataValidator =
        TrackDataValidatorImpl(scope.get<DurationExtractor>(named("audioDurationExtractor")))
}

/*
 * Builds the MusicDataExtractor as a MusicDataExtractorImpl from an Android Context and the
 * DurationExtractor named audioDurationExtractor. AudioDurationProviderCreator uses the same
 * qualified extractor.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.ve.flow.music.MusicDataExtractorImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object MusicDataExtractorCreator : Function2<Scope, ParametersHolder, MusicDataExtractor> {
    /**
     * The qualifier string must match the registration exactly, because an unnamed or differently
     * named extractor is not picked up.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) : MusicDataExtractor = MusicDataExtractorImpl(
        context = scope.get<Context>(Context::class, null, null),
        audioDurationExtractor = scope.get<DurationExtractor>(DurationExtractor::class, named("audioDurationExtractor"), null)
    )
}

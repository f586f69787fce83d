/*
 * Builds the AudioDurationProvider for Koin: it resolves an Android Context and the
 * DurationExtractor registered under the audioDurationExtractor qualifier, then passes both to
 * AudioDurationProviderImpl.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.sdk.core.media.DurationExtractor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import u1.AudioDurationProvider
import v1.AudioDurationProviderImpl

internal object AudioDurationProviderCreator : Function2<Scope, ParametersHolder, AudioDurationProvider> {
    /**
     * The ParametersHolder is never read, so arguments given at injection time have no effect.
     */
    override operator fun invoke(s: Scope, i: ParametersHolder): AudioDurationProvider = AudioDurationProviderImpl(
        context = s.get<Context>(Context::class, null, null),
        durationExtractor = s.get<DurationExtractor>(DurationExtractor::class, named("audioDurationExtractor"), null),
    )
}

/*
 * Koin definition that builds a CaptionsProcessor from four dependencies resolved from the scope
 * each time it is invoked: the Android Context, an FFmpeg audio processor, a captions loader and
 * the caption results parser.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.veui.data.captions.CaptionResultsParser
import com.fenriro.sdk.veui.data.captions.CaptionsLoader
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CaptionsProcessorDefinition : Function2<Scope, ParametersHolder, CaptionsProcessor> {
    override fun invoke(scope: Scope, params: ParametersHolder): CaptionsProcessor {
        // The arguments are positional, so their order must match the CaptionsProcessor
        // constructor.
        return CaptionsProcessor(
            scope.get<Context>(),
            scope.get<FFmpegAudioProcessor>(),
            scope.get<CaptionsLoader>(),
            scope.get<CaptionResultsParser>()
        )
    }
}

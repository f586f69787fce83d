/*
 * Creates an FFmpegAudioProcessor from a single unqualified dependency whose type Kotlin infers
 * from the constructor parameter.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FFmpegAudioProcessorDefinition : Function2<Scope, ParametersHolder, FFmpegAudioProcessor> {
    override fun invoke(scope: Scope, params: ParametersHolder) = FFmpegAudioProcessor(
        scope.get()
    )
}

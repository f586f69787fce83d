/*
 * Supplies a SlideshowVideoDurationProvider as an anonymous object that reports the slideshow
 * source video duration, in milliseconds, taken from EditorConfig.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.SlideshowVideoDurationProvider
import com.fenriro.sdk.veui.data.EditorConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SlideshowVideoDurationProviderDefinition : Function2<Scope, ParametersHolder, SlideshowVideoDurationProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SlideshowVideoDurationProvider {
        return object : SlideshowVideoDurationProvider {
            /**
             * EditorConfig is resolved from the captured scope on every call rather than once at
             * creation.
             */
            override fun getSlideshowVideoDuration(): Long {
                return scope.get<EditorConfig>().slideShowSourceVideoDurationMs
            }
        }
    }
}

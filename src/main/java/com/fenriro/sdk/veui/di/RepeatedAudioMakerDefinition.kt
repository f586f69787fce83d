/*
 * Koin definition function that builds a WavRepeatedAudioMaker from the scope's Android context;
 * androidContext() throws unless Koin was started with an Android context.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.RepeatedAudioMaker
import com.fenriro.sdk.veui.domain.WavRepeatedAudioMaker
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Utility for repeating audio clips
 */
internal object RepeatedAudioMakerDefinition : Function2<Scope, ParametersHolder, RepeatedAudioMaker> {
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): RepeatedAudioMaker =
        WavRepeatedAudioMaker(scope.androidContext())
}

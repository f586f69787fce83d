package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.AudioTrackHolder

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

// Resolves AudioTrackHolder from the scope when the lazy value is first requested
class AudioTrackHolderProvider(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?
) : Function0<AudioTrackHolder> {
    override fun invoke(): AudioTrackHolder {
        // A null qualifier and null parameters resolve the default AudioTrackHolder definition,
        // with a new scope lookup on each call.
        return scope.get(qualifier, parameters)
    }
}

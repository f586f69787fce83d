/*
 * Koin definition function returning a new DefaultMusicPlaybackParams as the MusicPlaybackParams
 * implementation; it takes nothing from the scope or the definition parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.MusicPlaybackParams
import com.fenriro.sdk.ve.data.DefaultMusicPlaybackParams
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Default music playback parameters
 */
internal object MusicPlaybackParamsDefinition : Function2<Scope, ParametersHolder, MusicPlaybackParams> {
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): MusicPlaybackParams =
        DefaultMusicPlaybackParams()
}

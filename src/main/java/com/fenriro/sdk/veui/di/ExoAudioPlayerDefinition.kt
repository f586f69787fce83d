/*
 * Builds an ExoAudioPlayer from the Android context registered with Koin and returns it typed as
 * AudioPlayer, so the definition's signature exposes only that type.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.veui.data.ExoAudioPlayer
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidContext

internal object ExoAudioPlayerDefinition : Function2<Scope, ParametersHolder, AudioPlayer> {
    override fun invoke(scope: Scope, params: ParametersHolder): AudioPlayer =
        ExoAudioPlayer(scope.androidContext())
}

/*
 * Supplies the AudioTrackHolder binding as a CameraAudioTrackHolder. Any request for the
 * AudioTrackHolder interface gets this camera implementation, built around the SessionSerializer
 * resolved from the same scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.CameraAudioTrackHolder
import com.fenriro.sdk.core.data.SessionSerializer
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraAudioTrackHolderDefinition : Function2<Scope, ParametersHolder, AudioTrackHolder> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AudioTrackHolder {
        return CameraAudioTrackHolder(scope.get<SessionSerializer>())
    }
}

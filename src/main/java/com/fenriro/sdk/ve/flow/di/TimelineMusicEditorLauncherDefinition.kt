/*
 * Binds MusicEditorLauncher to TimelineMusicEditorLauncher, created with no constructor arguments
 * and no lookups in the scope, so this binding pulls in no other dependencies.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.music.TimelineMusicEditorLauncher
import com.fenriro.sdk.veui.data.MusicEditorLauncher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TimelineMusicEditorLauncherDefinition : Function2<Scope, ParametersHolder, MusicEditorLauncher> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): MusicEditorLauncher {
        return TimelineMusicEditorLauncher()
    }
}

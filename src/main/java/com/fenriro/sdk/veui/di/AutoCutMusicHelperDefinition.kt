/*
 * Koin definition that builds the FenriroAutoCutMusicHelper implementation and hands it out as the
 * AutoCutMusicHelper type.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.veui.data.autocut.FenriroAutoCutMusicHelper

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AutoCutMusicHelperDefinition : Function2<Scope, ParametersHolder, AutoCutMusicHelper> {
    override fun invoke(scope: Scope, it: ParametersHolder): AutoCutMusicHelper {
        // All three dependencies are resolved from the scope by type; the ParametersHolder
        // argument goes unused.
        return FenriroAutoCutMusicHelper(
            effectsRepository = scope.get(),
            sessionHelper = scope.get(),
            autoCutThemesRepository = scope.get()
        )
    }
}

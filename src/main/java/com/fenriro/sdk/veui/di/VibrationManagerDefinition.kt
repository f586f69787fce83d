/*
 * Koin definition function that builds an AndroidVibrationManager from the scope's Android
 * context, creating a new manager every time the definition runs.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.domain.AndroidVibrationManager
import com.fenriro.sdk.core.domain.VibrationManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Vibration manager
 */
internal object VibrationManagerDefinition : Function2<Scope, ParametersHolder, VibrationManager> {
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): VibrationManager {
        return AndroidVibrationManager(scope.androidContext())
    }
}

/*
 * Koin definition that creates EditorMediaContentLoader from the scope's Android context, a media
 * validation wrapper and a named Long duration.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.EditorMediaContentLoader

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object EditorMediaContentLoaderDefinition : Function2<Scope, ParametersHolder, EditorMediaContentLoader> {
    /**
     * The minimum source duration is looked up under the qualifier "minVideoSourceDuration", so a
     * Long must be declared with that name or resolution fails.
     */
    override fun invoke(scope: Scope, it: ParametersHolder): EditorMediaContentLoader =
        EditorMediaContentLoader(
            context = scope.androidContext(),
            minSourceVideoDuration = scope.get<Long>(named("minVideoSourceDuration")),
            mediaValidationWrapper = scope.get()
        )
}

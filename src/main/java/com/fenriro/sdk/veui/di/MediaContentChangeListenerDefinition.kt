/*
 * Answers requests for MediaContentChangeListener with the EditorMediaContentLoader from the
 * scope, so that loader must be registered for this lookup to succeed.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.data.MediaContentChangeListener
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MediaContentChangeListenerDefinition :
    Function2<Scope, ParametersHolder, MediaContentChangeListener> {
    override fun invoke(koin: Scope, parameters: ParametersHolder): MediaContentChangeListener {
        return koin.get<EditorMediaContentLoader>()
    }
}

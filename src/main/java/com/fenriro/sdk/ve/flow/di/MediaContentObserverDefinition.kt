/*
 * Koin definition that builds the EditorMediaContentObserver behind the MediaContentObserver type.
 * It resolves a Context and a MediaContentChangeListener from the scope by type, then hands both
 * to the observer's constructor, so each call yields a new observer wired to whatever listener the
 * scope currently binds.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.sdk.core.data.MediaContentChangeListener
import com.fenriro.sdk.ve.flow.mediacontent.EditorMediaContentObserver
import com.fenriro.sdk.ve.flow.mediacontent.MediaContentObserver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MediaContentObserverDefinition : Function2<Scope, ParametersHolder, MediaContentObserver> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): MediaContentObserver {
        val context = scope.get<Context>()
        val mediaContentChangeListener = scope.get<MediaContentChangeListener>()

        return EditorMediaContentObserver(context, mediaContentChangeListener)
    }
}

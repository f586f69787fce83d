/*
 * Koin definition that assembles SessionManager from the camera, editor and video trimmer session
 * helpers and providers, the draft manager and the Android context.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.session.SessionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidContext

/**
 * Every argument except the context resolves by type, so each of these types must be bound or
 * resolution fails here. androidContext() requires Koin to be started with an Android context.
 */
internal object SessionManagerDefinition : Function2<Scope, ParametersHolder, SessionManager> {
    /**
     * Passes a scope id computed by scope.androidContext(), as DraftsHelperDefinition does, and resolves all
     * session helpers here.
     */
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): SessionManager = SessionManager(
        cameraSessionHelper = scope.get(),
        sessionParamsProvider = scope.get(),
        editorSessionProvider = scope.get(),
        videoTrimmerSessionProvider = scope.get(),
        cameraSessionProvider = scope.get(),
        editorSessionHelper = scope.get(),
        context = scope.androidContext(),
        draftManager = scope.get()
    )
}

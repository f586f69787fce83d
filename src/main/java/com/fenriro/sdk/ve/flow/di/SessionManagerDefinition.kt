package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.session.SessionManager
import du.a_2
import org.koin.core.scope.Scope
import rt.b

internal object SessionManagerDefinition : Function2<Scope, a_2, SessionManager> {
    /**
     * Passes a scope id computed by b.b(scope), as DraftsHelperDefinition does, and resolves all
     * session helpers here.
     */
    override fun invoke(
        scope: Scope,
        params: a_2
    ): SessionManager = SessionManager(
        cameraSessionHelper = scope.get(),
        sessionParamsProvider = scope.get(),
        editorSessionProvider = scope.get(),
        videoTrimmerSessionProvider = scope.get(),
        cameraSessionProvider = scope.get(),
        editorSessionHelper = scope.get(),
        scopeId = b.b(scope),
        draftManager = scope.get()
    )
}

/*
 * Koin definition function that wraps the scope's EditorSessionHelper in a
 * CameraSessionSerializer, so that helper must be resolvable from this scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.veui.data.CameraSessionSerializer
import com.fenriro.sdk.veui.data.EditorSessionHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Session serializer
 */
internal object SessionSerializerDefinition : Function2<Scope, ParametersHolder, SessionSerializer> {
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): SessionSerializer =
        CameraSessionSerializer(
            scope.get<EditorSessionHelper>()
        )
}

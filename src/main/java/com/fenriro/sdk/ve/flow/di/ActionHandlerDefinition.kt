/*
 * Koin definition that builds a new ActionPerIntervalHandler on each call, ignoring scope and
 * parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.ActionPerIntervalHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The cast makes the lambda's result type ActionHandler, so it binds under that interface.
 */
val ActionHandlerDefinition = { _: Scope, _: ParametersHolder -> ActionPerIntervalHandler() as ActionHandler }

/*
 * Koin definition that creates a SharingActionHandler with no dependencies, so resolving it needs
 * no other registered definition.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val SharingActionHandlerDefinition: Scope.(ParametersHolder) -> SharingActionHandler =
    { SharingActionHandler() }

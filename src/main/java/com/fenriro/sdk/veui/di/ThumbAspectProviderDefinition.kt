/*
 * Koin definition that provides DefaultThumbAspectProvider under the ThumbAspectProvider type, so
 * callers requesting that type receive this implementation.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.DefaultThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val ThumbAspectProviderDefinition: Scope.(ParametersHolder) -> ThumbAspectProvider = {
    DefaultThumbAspectProvider()
}

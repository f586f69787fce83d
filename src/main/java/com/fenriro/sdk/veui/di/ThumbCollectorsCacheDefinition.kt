/*
 * Koin definition that builds ThumbCollectorsCache with the Android context registered at Koin
 * startup; the lookup throws if no Android context was provided.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val ThumbCollectorsCacheDefinition: Scope.(ParametersHolder) -> ThumbCollectorsCache =
    {
        ThumbCollectorsCache(androidContext())
    }

/*
 * Supplies a Koin definition that constructs a DraftNameGenerator with no dependencies and ignores
 * any lookup parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.DraftNameGenerator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val DraftNameGeneratorDefinition: Scope.(ParametersHolder) -> DraftNameGenerator = {
    DraftNameGenerator()
}

/*
 * Exposes EditorConfig's giphyRating string as a separate definition, which the module registers
 * under the giphyRating qualifier.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.EditorConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GiphyRatingDefinition : Function2<Scope, ParametersHolder, String> {
    override fun invoke(koin: Scope, parameters: ParametersHolder): String {
        return koin.get<EditorConfig>().giphyRating
    }
}

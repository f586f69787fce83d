package com.fenriro.sdk.veui.data

import com.fenriro.sdk.veui.ui.interaction.InterestResult

/**
 * Finds interests matching a query, for the interest interaction.
 */
internal interface InterestLoader {
    fun loadInterests(query: String): InterestResult
}

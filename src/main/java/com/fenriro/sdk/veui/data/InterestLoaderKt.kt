/*
 * Supplies a default InterestLoader whose loadInterests ignores the query and always returns
 * success with an empty list.
 */
@file:JvmName("InterestLoaderKt")

package com.fenriro.sdk.veui.data

import com.fenriro.sdk.veui.ui.interaction.InterestResult

internal fun InterestLoader(): InterestLoader {
    return object : InterestLoader {
        override fun loadInterests(query: String): InterestResult {
            return InterestResult.Success(emptyList())
        }
    }
}

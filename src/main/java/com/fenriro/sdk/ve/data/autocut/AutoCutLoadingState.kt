/*
 * Outcome of loading themes: a theme list, or a possibly-null error message.
 */
package com.fenriro.sdk.ve.data.autocut

sealed class AutoCutLoadingState {
    data class Success(val themes: List<AutoCutTheme>) : AutoCutLoadingState()
    data class Error(val message: String?) : AutoCutLoadingState()
}

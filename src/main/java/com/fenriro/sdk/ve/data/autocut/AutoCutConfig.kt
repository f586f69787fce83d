/*
 * Holds two AutoCut URLs; it counts as empty only when both are.
 */
package com.fenriro.sdk.ve.data.autocut

class AutoCutConfig(
    val audioDataUrl: String,
    val audioTracksUrl: String
) {

    fun isEmpty(): Boolean {
        return audioDataUrl.isEmpty() && audioTracksUrl.isEmpty()
    }
}

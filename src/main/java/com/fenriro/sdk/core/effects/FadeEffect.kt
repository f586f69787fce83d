/*
 * Holds fade-in and fade-out lengths in milliseconds; EMPTY has both set to zero.
 */
package com.fenriro.sdk.core.effects

data class FadeEffect(
    val fadeInDurationMs: Long,
    val fadeOutDurationMs: Long,
) {
    companion object {
        val EMPTY = FadeEffect(0, 0)
    }
}

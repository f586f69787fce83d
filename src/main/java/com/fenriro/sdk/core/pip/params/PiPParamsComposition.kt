/*
 * Wraps the ordered list of sources to compose. DEFAULT holds one camera source whose draw data
 * fills the whole destination size, ignores the source size and has no shape.
 */
package com.fenriro.sdk.core.pip.params

import android.graphics.Rect

data class PiPParamsComposition(
    val params: List<PiPParamsSource>
) {
    companion object {
        @JvmField
        val DEFAULT = PiPParamsComposition(
            params = listOf(
                PiPParamsSource(type = PiPParamsSourceType.CAMERA) { drawSize, _ ->
                    PiPParamsSourceDrawData(
                        rect = Rect(0, 0, drawSize.width, drawSize.height),
                        shape = null
                    )
                }
            )
        )
    }
}

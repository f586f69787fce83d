package com.fenriro.sdk.effects.ve.blur

/**
 * An effect whose mask picture can change after it was applied; the next frame reloads it.
 */
fun interface MaskReloader {
    fun requestMaskReload()
}

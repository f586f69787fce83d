/*
 * Predicates on object effects: caption detection for text effects, and sticker matching by URI
 * and hi-res flag.
 */
@file:JvmName("ObjectEffectKt")

package com.fenriro.sdk.veui.domain.effects

/**
 * Checks if [ObjectEffect.TextEffect] is caption
 */
internal val ObjectEffect.isCaptionEffect: Boolean get() = this is ObjectEffect.TextEffect && (isCaption || appearanceParams.isCaptionEffect)
internal fun ObjectEffect.StickerEffect.sameHiRes(effect: ObjectEffect.StickerEffect): Boolean {
    return uri == effect.uri && isHiRes == effect.isHiRes
}

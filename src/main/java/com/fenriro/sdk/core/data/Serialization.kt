/*
 * Builds effect description strings as a category key, a colon and the effect name, with one
 * builder per category. The keys are short fixed literals.
 */
package com.fenriro.sdk.core.data

object Serialization {

    /**
     * Several keys differ from the builder names: stickers use gif, LUT effects use color, and
     * music effects use audio.
     */
    object Keys {
        const val KEY_FX = "fx"
        const val KEY_MASK = "mask"
        const val KEY_COLOR = "color"
        const val KEY_BLUR = "blur"
        const val KEY_STICKER = "gif"
        const val KEY_MUSIC_EFFECTS = "audio"
        const val KEY_CAMERA_SPEED = "speed"
        const val KEY_CAMERA_TIMER = "timer"
        const val KEY_LINKS = "links"
        const val KEY_TRANSITION = "transition"
        const val KEY_TIME = "time"
        const val KEY_TEXT = "text"
    }

    /**
     * Example: prepareFxEffect("glow") returns "fx:glow". The name is inserted unchanged, so a
     * colon inside it is not escaped.
     */
    fun prepareFxEffect(name: String): String = "${Keys.KEY_FX}:$name"
    fun prepareMaskEffect(name: String): String = "${Keys.KEY_MASK}:$name"
    fun prepareLutEffect(name: String): String = "${Keys.KEY_COLOR}:$name"
    fun prepareBlurEffect(name: String): String = "${Keys.KEY_BLUR}:$name"
    fun prepareStickerEffect(name: String): String = "${Keys.KEY_STICKER}:$name"
    fun prepareMusicEffect(name: String): String = "${Keys.KEY_MUSIC_EFFECTS}:$name"
    fun prepareCameraSpeed(name: String): String = "${Keys.KEY_CAMERA_SPEED}:$name"
    fun prepareCameraTimer(name: String): String = "${Keys.KEY_CAMERA_TIMER}:$name"
    fun prepareTransitionEffect(name: String): String = "${Keys.KEY_TRANSITION}:$name"
    fun prepareTimeEffect(name: String): String = "${Keys.KEY_TIME}:$name"
    fun prepareTextEffect(name: String): String = "${Keys.KEY_TEXT}:$name"

}

package ly.img.android.pesdk.backend.model.constant

/** How an overlay mixes with the image below it. */
enum class BlendMode {
    NORMAL,
    SCREEN,
    DARKEN,
    LIGHTEN,
    OVERLAY,
    MULTIPLY,
    COLOR_BURN,
    HARD_LIGHT,
    SOFT_LIGHT;

    /** The asset id of the blend mode. */
    val id: String
        get() = "brivatix_blend_" + name.lowercase()
}

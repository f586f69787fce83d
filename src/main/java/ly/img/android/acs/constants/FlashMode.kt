package ly.img.android.acs.constants

/** The flash of a picture. */
enum class FlashMode { AUTO, ON, OFF }

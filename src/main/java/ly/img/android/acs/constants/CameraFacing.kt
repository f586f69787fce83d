package ly.img.android.acs.constants

/** Which camera of the device films: the one on the back or the one facing the user. */
enum class CameraFacing { BACK, FRONT }

/*
 * Holds a video's width, height and duration; each may be null.
 */
package app.mediainfo

data class VideoInfo(
    val width: Int?,
    val height: Int?,
    val duration: Int?,
)

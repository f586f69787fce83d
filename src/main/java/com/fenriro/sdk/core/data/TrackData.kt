package com.fenriro.sdk.core.data

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.util.UUID

@Parcelize
data class TrackData(
    val id: UUID,
    val title: String,
    val localUri: Uri,
    val artist: String? = null,
    /**
     * Start position in milliseconds inside the track.
     */
    val fromMs: Long = 0L,
    /**
     * End position in milliseconds inside the track. 0 means no right border.
     */
    val toMs: Long = 0L,
    val coverUrl: String = "",
    /**
     * URI to the original audio file.
     */
    val sourceUrl: String = "",
    /**
     * Additional text to the title
     */
    val subtitle: String = ""
) : Parcelable {

    fun hasRightBorder(): Boolean = toMs != 0L

    /**
     * Without a right border toMs is 0, so the result is negative when fromMs > 0, e.g. 0 - 1500 =
     * -1500.
     */
    fun durationMs(): Long = toMs - fromMs
}

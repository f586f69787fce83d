/*
 * Holds a parcelable draft with its directory, duration, preview and optional parent draft, and
 * matches drafts by creation time alone.
 */
package com.fenriro.sdk.core.data

import android.net.Uri
import android.os.Parcelable
import com.fenriro.sdk.core.Rotation
import kotlinx.parcelize.Parcelize
import java.io.File

@Parcelize
data class Draft(
    /**
     * Index in drafts of the same day.
     */
    val sameDayIndex: Int,

    /**
     * Creation timestamp. Format - unix timestamp in milliseconds
     */
    val creationTimestampMs: Long,
    val preview: Preview = Preview.EMPTY,

    val dir: File,
    val durationMs: Long = 0L,
    val parent: Draft? = null,
) : Parcelable {

    /**
     * Compares only creation timestamps, so copies whose other fields differ still match.
     */
    fun sameAs(other: Draft) = creationTimestampMs == other.creationTimestampMs

    @Parcelize
    data class Preview(val uri: Uri, val rotation: Rotation) : Parcelable {

        companion object {
            /**
             * Used as the default preview: an empty Uri with zero rotation.
             */
            val EMPTY = Preview(Uri.EMPTY, Rotation.ROTATION_0)
        }
    }
}

/*
 * Classifies media as video, picture, audio or unknown, either by a file name's extension or by
 * the extension derived from a MIME type. Sets are checked in the order video, picture, audio, and
 * the first match wins. For MIME types, an unknown result falls back to matching the whole MIME
 * string against VIDEO's set, which holds the AVC and HEVC MIME constants.
 */
package com.fenriro.sdk.core

import android.media.MediaFormat
import com.fenriro.sdk.core.ext.getExtensionFromMimeType
import java.io.File
import java.util.Locale

enum class SupportedMediaResourceType(val supportedFormats: Set<String>) {

    VIDEO(setOf("mp4", "mov",MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_HEVC)),
    PICTURE(setOf("jpg","gif", "heic", "raf", "nef", "cr2","jpeg", "png", "bmp")),
    AUDIO(setOf("mp3", "aac", "wav", "ogg", "m4a", "flac")),
    UNKNOWN(setOf());

    companion object {
        @JvmStatic
        fun findType(fileName: String): SupportedMediaResourceType {
            // Locale.ENGLISH keeps the lowercasing independent of the device locale; "Clip.MOV"
            // becomes "mov", which matches VIDEO.
            val ext = File(fileName).extension.lowercase(Locale.ENGLISH)
            return when {
                ext in VIDEO.supportedFormats -> VIDEO
                ext in PICTURE.supportedFormats -> PICTURE
                ext in AUDIO.supportedFormats -> AUDIO
                else -> UNKNOWN
            }
        }

        @JvmStatic
        fun findTypeByMimeType(mimeType: String): SupportedMediaResourceType {
            val ext = mimeType.getExtensionFromMimeType()

            val type = when {
                ext in VIDEO.supportedFormats -> VIDEO
                ext in PICTURE.supportedFormats -> PICTURE
                ext in AUDIO.supportedFormats -> AUDIO
                else -> UNKNOWN
            }

            return if (type == UNKNOWN){
                if (mimeType in VIDEO.supportedFormats) { VIDEO } else { UNKNOWN }
            } else {
                type
            }
        }
    }
}

/*
 * Maps a caught throwable to an ExportError category. Branches are checked top to bottom, so the
 * first match wins, and a null throwable matches nothing and ends up as UNKNOWN.
 */
package com.fenriro.sdk.export.data

import android.media.MediaCodec
import com.fenriro.sdk.ve.processing.FFmpegException
import kotlin.io.FileAlreadyExistsException as f_2
import kotlin.io.NoSuchFileException as p_2
import kotlin.io.AccessDeniedException as i_2
import java.io.IOException

class DefaultExportErrorParser : ExportErrorParser {

    override fun parse(t: Throwable?): ExportError {
        return when {
            t is MediaCodec.CodecException -> {
                ExportError.CODEC_ERROR
            }

            // The kotlin.io file exceptions are subclasses of IOException, so this branch sends
            // them and any other I/O failure to EXPORT_RESULT_ERROR.
            t is SecurityException ||
            t is i_2 ||
            t is p_2 ||
            t is f_2 ||
            t is IOException -> {
                ExportError.EXPORT_RESULT_ERROR
            }

            t is FFmpegException -> {
                ExportError.FFMPEG_ERROR
            }

            else -> {
                ExportError.UNKNOWN
            }
        }
    }

}

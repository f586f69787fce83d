/*
 * Enumerates export failure kinds. Each value carries the string resource id for its user-facing
 * message.
 */
package com.fenriro.sdk.export.data

import androidx.annotation.StringRes
import com.fenriro.sdk.export.R

enum class ExportError(@StringRes val messageResId: Int) {
    PREVIEW_ERROR(R.string.preview_error),
    EXPORT_RESULT_ERROR(R.string.export_result_error),
    CODEC_ERROR(R.string.export_codec_error),
    UNKNOWN(R.string.export_unknown_error),
    FFMPEG_ERROR(R.string.internal_error),
    INVALID_LICENSE(R.string.error_not_valid_token),
}

/*
 * Lists the audio browser's alert kinds, each bundling the string and attribute resource IDs that
 * AlertType exposes; ERROR is the only one.
 */
package com.fenriro.sdk.audiobrowser.data

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.core.domain.AlertType

enum class AudioBrowserAlertType(
    @StringRes override val messageResId: Int,
    @StringRes override val descriptionResId: Int,
    @AttrRes override val iconResId: Int,
    @StringRes override val positiveTextResId: Int,
    @StringRes override val negativeTextResId: Int,
) : AlertType {
    /**
     * The icon is 0, which is not a valid resource ID. The negative button uses the retry string
     * and the positive button uses the close string.
     */
    ERROR(
        messageResId = R.string.audio_browser_error_dialog_title,
        descriptionResId = R.string.audio_browser_error_dialog_description,
        iconResId = 0,
        positiveTextResId = R.string.audio_browser_error_dialog_close,
        negativeTextResId = R.string.audio_browser_error_dialog_retry
    ),
}

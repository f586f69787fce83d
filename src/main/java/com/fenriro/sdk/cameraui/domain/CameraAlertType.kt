package com.fenriro.sdk.cameraui.domain

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.domain.AlertType

/**
 * Configuration items for use in alert dialogs shown to the user from the Camera screen
 */
enum class CameraAlertType(
    @StringRes override val messageResId: Int,
    @StringRes override val descriptionResId: Int,
    @AttrRes override val iconResId: Int,
    @StringRes override val positiveTextResId: Int,
    @StringRes override val negativeTextResId: Int
) : AlertType {

    /**
     * This type of alert dialog is used to warn the user in case of an attempt to delete the last video chunk
     */
    DELETE_LAST_VIDEO(
        R.string.alert_delete_video_message,
        R.string.alert_delete_video_desc,
        R.attr.alert_camera_delete_video,
        R.string.alert_delete_video_positive,
        R.string.alert_delete_video_negative
    ),

    /**
     * This type of alert dialog is used to warn the user in case of an attempt to save the video
     */
    SAVE(
        R.string.alert_save_video_chunk_message,
        R.string.alert_save_video_chunk_desc,
        R.attr.alert_camera_save,
        R.string.alert_save_video_positive,
        R.string.alert_save_video_negative
    ),

    /**
     * This type of alert dialog is used to warn the user in case of an attempt to enable PiP Video call mode
     * without headphones used
     */
    PIP_USE_HEADPHONES(
        R.string.alert_pip_headphones_message,
        R.string.alert_pip_headphones_desc,
        R.attr.alert_pip_use_headphones,
        R.string.alert_pip_headphones_positive,
        R.string.alert_no_button
    ),

    /**
     * This type of alert dialog is used to prompt the user to use a mask to record video
     */
    USE_MASK_TO_RECORD_VIDEO(
        R.string.alert_use_mask_message,
        R.string.alert_use_mask_desc,
        R.attr.alert_use_mask,
        R.string.alert_use_mask_positive,
        R.string.alert_no_button
    )
}

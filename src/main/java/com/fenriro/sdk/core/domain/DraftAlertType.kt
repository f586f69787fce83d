/*
 * Lists the draft alert dialogs for removing, saving, updating and restoring a draft. Each
 * constant carries string resources for the message, the description and both buttons, plus an
 * icon reference.
 */
package com.fenriro.sdk.core.domain

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.fenriro.sdk.core.ui.R

/**
 * iconResId holds a theme attribute rather than a direct resource, so callers must resolve it
 * against the current theme to get the actual icon resource.
 */
enum class DraftAlertType(
    @StringRes override val messageResId: Int,
    @StringRes override val descriptionResId: Int,
    @AttrRes override val iconResId: Int,
    @StringRes override val positiveTextResId: Int,
    @StringRes override val negativeTextResId: Int
) : AlertType {
    /**
     * REMOVE's confirm button uses the delete label string, while its cancel button uses a
     * remove-specific string.
     */
    REMOVE(
        messageResId = R.string.draft_alert_remove,
        descriptionResId = R.string.draft_alert_remove_desc,
        iconResId = R.attr.alert_draft_remove_icon_res,
        positiveTextResId = R.string.draft_alert_delete_positive,
        negativeTextResId = R.string.draft_alert_remove_negative
    ),
    SAVE(
        messageResId = R.string.draft_alert_save,
        descriptionResId = R.string.draft_alert_save_desc,
        iconResId = R.attr.alert_draft_save_icon_res,
        positiveTextResId = R.string.draft_alert_save_positive,
        negativeTextResId = R.string.draft_alert_save_negative
    ),
    UPDATE(
        messageResId = R.string.draft_alert_update,
        descriptionResId = R.string.draft_alert_update_desc,
        iconResId = R.attr.alert_draft_update_icon_res,
        positiveTextResId = R.string.draft_alert_update_positive,
        negativeTextResId = R.string.draft_alert_update_negative
    ),
    RESTORE(
        messageResId = R.string.draft_alert_restore,
        descriptionResId = R.string.draft_alert_restore_desc,
        iconResId = R.attr.alert_draft_restore_icon_res,
        positiveTextResId = R.string.draft_alert_restore_positive,
        negativeTextResId = R.string.draft_alert_restore_negative
    )
}

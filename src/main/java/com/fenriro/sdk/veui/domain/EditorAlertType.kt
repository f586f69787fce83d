/*
 * Defines the editor's confirmation and error dialogs as enum constants, each bundling the five
 * resource ids an AlertType consumer needs: a message string, a description string, an icon given
 * as a theme attribute, and the texts for the positive and negative buttons. Nothing is computed
 * here. Whatever shows an AlertType reads these ids and resolves them against its context and
 * theme.
 */
package com.fenriro.sdk.veui.domain

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.veui.R

/**
 * iconResId is an attribute reference, not a drawable id, so it must be resolved through the
 * current theme before a drawable can be loaded.
 */
enum class EditorAlertType(
    @StringRes
    override val messageResId: Int,
    @StringRes
    override val descriptionResId: Int,
    @AttrRes
    override val iconResId: Int,
    @StringRes
    override val positiveTextResId: Int,
    @StringRes
    override val negativeTextResId: Int
) : AlertType {
    /**
     * Editor alerts
     */
    RESET_ALL(
        messageResId = R.string.editor_alert_reset_all,
        descriptionResId = R.string.editor_alert_reset_all_desc,
        iconResId = R.attr.alert_editor_reset_all,
        positiveTextResId = R.string.editor_alert_reset_all_positive,
        negativeTextResId = R.string.editor_alert_reset_all_negative
    ),
    /**
     * RESET_ALL and RESET_EFFECTS use separate strings and icon attributes, so changing the texts
     * of one reset dialog leaves the other unchanged.
     */
    RESET_EFFECTS(
        messageResId = R.string.editor_alert_reset_effects,
        descriptionResId = R.string.editor_alert_reset_effects_desc,
        iconResId = R.attr.alert_editor_reset_effects,
        positiveTextResId = R.string.editor_alert_reset_effects_positive,
        negativeTextResId = R.string.editor_alert_reset_effects_negative
    ),
    RESET_SINGLE_VIDEO(
        messageResId = R.string.editor_alert_reset_all_single_video,
        descriptionResId = R.string.editor_alert_reset_all_single_video_desc,
        iconResId = R.attr.alert_editor_reset_single_video,
        positiveTextResId = R.string.editor_alert_reset_all_single_video_positive,
        negativeTextResId = R.string.editor_alert_reset_all_single_video_negative
    ),
    ADJUST_CLIPS(
        messageResId = R.string.editor_alert_adjust_clips,
        descriptionResId = R.string.editor_alert_adjust_clips_desc,
        iconResId = R.attr.alert_editor_adjust_clips,
        positiveTextResId = R.string.editor_alert_adjust_clips_positive,
        negativeTextResId = R.string.editor_alert_adjust_clips_negative
    ),
    /**
     * Its negative button text is also used by CREATE_NEW_CAPTIONS, so editing that string changes
     * both dialogs.
     */
    IMPORT_FAILED(
        messageResId = R.string.editor_alert_import_failed,
        descriptionResId = R.string.editor_alert_import_failed_desc,
        iconResId = R.attr.alert_editor_import_failed,
        positiveTextResId = R.string.editor_alert_import_failed_positive,
        negativeTextResId = R.string.editor_alert_import_failed_negative
    ),
    EXPORT_INTERRUPTED(
        messageResId = R.string.editor_alert_export_interrupted,
        descriptionResId = R.string.editor_alert_export_interrupted_desc,
        iconResId = R.attr.alert_editor_export_interrupted,
        positiveTextResId = R.string.editor_alert_export_interrupted_positive,
        negativeTextResId = R.string.editor_alert_export_interrupted_negative
    ),
    /**
     * This constant and all four after it use the same icon attribute, so changing
     * alert_editor_discard_auto_cut in a theme changes the icon of every auto-cut and captions
     * alert.
     */
    DISCARD_AUTO_CUT(
        messageResId = R.string.editor_alert_discard_auto_cut,
        descriptionResId = R.string.editor_alert_discard_auto_cut_disc,
        iconResId = R.attr.alert_editor_discard_auto_cut,
        positiveTextResId = R.string.editor_alert_discard_auto_cut_positive,
        negativeTextResId = R.string.editor_alert_discard_auto_cut_negative
    ),
    /**
     * Shares the description, icon and negative text with DISCARD_AUTO_CUT. Only the message and
     * the positive button text differ.
     */
    TRY_AGAIN_AUTO_CUT(
        messageResId = R.string.auto_cut_something_went_wrong_try_again,
        descriptionResId = R.string.editor_alert_discard_auto_cut_disc,
        iconResId = R.attr.alert_editor_discard_auto_cut,
        positiveTextResId = R.string.auto_cut_try_again,
        negativeTextResId = R.string.editor_alert_discard_auto_cut_negative
    ),
    /**
     * Takes its icon from the auto-cut alerts and its negative text from IMPORT_FAILED, so it has
     * no button text of its own for declining.
     */
    CREATE_NEW_CAPTIONS(
        messageResId = R.string.editor_alert_create_new_captions,
        descriptionResId = R.string.editor_alert_previous_will_be_deleted,
        iconResId = R.attr.alert_editor_discard_auto_cut,
        positiveTextResId = R.string.editor_alert_create,
        negativeTextResId = R.string.editor_alert_import_failed_negative
    ),
    /**
     * Shares its description and keep button with DELETE_ALL_CAPTIONS. The two differ only in
     * message and positive text.
     */
    DISCARD_CAPTIONS(
        messageResId = R.string.captions_discard_captions,
        descriptionResId = R.string.captions_discard_captions_desc,
        iconResId = R.attr.alert_editor_discard_auto_cut,
        positiveTextResId = R.string.captions_discard,
        negativeTextResId = R.string.captions_keep
    ),
    DELETE_ALL_CAPTIONS(
        messageResId = R.string.captions_delete_captions,
        descriptionResId = R.string.captions_discard_captions_desc,
        iconResId = R.attr.alert_editor_discard_auto_cut,
        positiveTextResId = R.string.captions_delete,
        negativeTextResId = R.string.captions_keep
    )
}

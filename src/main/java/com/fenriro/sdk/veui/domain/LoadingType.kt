package com.fenriro.sdk.veui.domain

import androidx.annotation.StringRes
import com.fenriro.sdk.veui.R

/**
 * Types of loading screen
 *
 * @param titleResId - string resource id for loading title
 * @param descriptionResId - string resource id for loading description
 */
enum class LoadingType(
    @StringRes val titleResId: Int,
    @StringRes val descriptionResId: Int
) {
    /**
     * Each entry pairs a title with a description string, so a new type needs both resources.
     */
    IMPORT(R.string.loading_import_title, R.string.loading_import_description),
    EXPORT(R.string.loading_export_title, R.string.loading_export_description),
    EXPORT_DRAFT(R.string.loading_export_draft_title, R.string.loading_export_draft_description)
}

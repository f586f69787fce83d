/*
 * Five trimmer actions, each holding an icon drawable and a name string resource ID. values()
 * lists them in declaration order.
 */
package com.fenriro.sdk.veui.domain

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.veui.R

enum class TrimmerAction(
    @DrawableRes val iconResId: Int,
    @StringRes val nameResId: Int
) {
    ROTATE(
        iconResId = R.drawable.ic_trimmer_rotate,
        nameResId = R.string.trimmer_action_rotate
    ),
    SPLIT(
        iconResId = R.drawable.ic_trimmer_split,
        nameResId = R.string.trimmer_action_split
    ),
    TRIM(
        iconResId = R.drawable.ic_trimmer_trim,
        nameResId = R.string.trimmer_action_trim
    ),
    /**
     * DELETE uses the object editor delete icon, not a trimmer-specific one.
     */
    DELETE(
        iconResId = R.drawable.ic_object_editor_icon_delete,
        nameResId = R.string.trimmer_action_delete
    ),
    ADJUST_VOLUME(
        iconResId = R.drawable.ic_volume,
        nameResId = R.string.trimmer_action_volume
    )
}

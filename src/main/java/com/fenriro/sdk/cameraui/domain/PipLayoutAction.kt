package com.fenriro.sdk.cameraui.domain

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A single user action on a PiP layout, shown with its own icon and text.
 */
interface PipLayoutAction {
    /**
     * ID of icon representing given [PipLayoutAction]
     * @see DrawableRes
     */
    @get:DrawableRes
    val iconRes: Int

    /**
     * ID of string resource describing given [PipLayoutAction]
     * @see StringRes
     */
    @get:StringRes
    val stringRes: Int
}

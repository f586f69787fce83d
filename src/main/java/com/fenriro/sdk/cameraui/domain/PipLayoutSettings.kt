package com.fenriro.sdk.cameraui.domain

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.core.pip.params.PiPParamsComposition

/**
 * One picture-in-picture layout choice. Its icon and text label the selector, its actions say what
 * the user may do, and handleAction yields the settings to use next.
 */
interface PipLayoutSettings {

    /**
     * ID of icon representing activated [PipLayoutSettings]. Used in [android.widget.Spinner]
     * in [com.fenriro.sdk.cameraui.ui.PipLayoutSelectionView] view.
     * @see DrawableRes
     */
    @get:DrawableRes
    val iconRes: Int

    /**
     * ID of string resource describing activated [PipLayoutSettings]. Used in [android.widget.Spinner]
     * in [com.fenriro.sdk.cameraui.ui.PipLayoutSelectionView] view.
     * @see StringRes
     */
    @get:StringRes
    val stringRes: Int

    /**
     * Set of [PipLayoutAction] supported by given [PipLayoutSettings]
     */
    val availableActions: Set<PipLayoutAction>

    /**
     * Handles [PipLayoutAction] and return changed [PipLayoutSettings]
     *
     * @param action [PipLayoutAction] to be handles
     * @return changed [PipLayoutSettings]
     */
    fun handleAction(action: PipLayoutAction): PipLayoutSettings

    /**
     * [PiPParamsComposition] to be applied in [com.fenriro.sdk.core.pip.PictureInPictureApi] videoStream
     * @see PiPParamsComposition
     */
    val composition: PiPParamsComposition
}

/*
 * Defines a closed set of picture-in-picture layout actions for the editor, each a singleton that
 * pairs a drawable icon resource with a string label resource to fulfil PipLayoutAction. Because
 * the class is sealed, a `when` over its subclasses can be exhaustive, so adding a new object
 * means every such `when` must handle it.
 */
package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.domain.PipLayoutAction

sealed class EditorPipLayoutAction(
    override val iconRes: Int,
    override val stringRes: Int
) : PipLayoutAction {
    object SwitchVertical : EditorPipLayoutAction(
        iconRes = R.drawable.ic_pip_action_swap_vertical,
        stringRes = R.string.pip_action_swap_vertical
    )

    object SwitchHorizontal : EditorPipLayoutAction(
        iconRes = R.drawable.ic_pip_action_swap_horizontal,
        stringRes = R.string.pip_action_swap_horizontal
    )

    object Square : EditorPipLayoutAction(
        iconRes = R.drawable.ic_pip_action_square,
        stringRes = R.string.pip_action_square
    )

    object Round : EditorPipLayoutAction(
        iconRes = R.drawable.ic_pip_action_round,
        stringRes = R.string.pip_action_round
    )

    object Original : EditorPipLayoutAction(
        iconRes = R.drawable.ic_pip_action_original,
        stringRes = R.string.pip_action_original
    )

    object Centered : EditorPipLayoutAction(
        iconRes = R.drawable.ic_pip_action_centered,
        stringRes = R.string.pip_action_centered
    )
}

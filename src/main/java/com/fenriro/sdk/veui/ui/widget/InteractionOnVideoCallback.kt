package com.fenriro.sdk.veui.ui.widget

import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InteractionRole
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.interaction.OnInteractionReadyListener

internal interface InteractionOnVideoCallback {
    /**
     * Finish editing view.
     */
    fun finishEdit()

    /**
     * Prepare for start editing
     */
    fun startEdit()

    /**
     * On failure, the string is a user-facing message, as InterestView passes a localized error.
     */
    fun validate(doOnSuccess: () -> Unit, doOnFailure: (String) -> Unit)

    /**
     * Setup appearance params for interaction view
     * @param params interaction view params.
     */
    fun setAppearanceParams(params: InteractionOnVideoAppearanceParams) {}

    /**
     * Setup current interaction user's role.
     */
    var userRole: InteractionRole

    /**
     * Setters may ignore a params subtype they do not handle; InterestView ignores anything but
     * Interest.
     */
    var params: InteractionParams

    /**
     * Set interaction view ready callback.
     * @param listener callback
     */
    fun setOnInteractionReadyListener(listener: OnInteractionReadyListener)
}

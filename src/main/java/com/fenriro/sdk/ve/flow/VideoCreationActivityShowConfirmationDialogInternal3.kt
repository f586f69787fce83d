package com.fenriro.sdk.ve.flow

/**
 * Empty confirmation dialog action of [VideoCreationActivity].
 */
internal val VideoCreationActivityShowConfirmationDialogInternal3: () -> Unit = {}

package com.fenriro.sdk.ve.flow

/**
 * Empty confirmation dialog action of [VideoCreationActivity].
 */
internal val VideoCreationActivityShowConfirmationDialogInternal1: () -> Unit = {}

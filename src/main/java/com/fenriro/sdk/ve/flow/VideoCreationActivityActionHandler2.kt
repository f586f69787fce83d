package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.domain.ActionPerIntervalHandler

/**
 * Creates the [ActionPerIntervalHandler] for [VideoCreationActivity].
 */
internal val VideoCreationActivityActionHandler2 = { ActionPerIntervalHandler() }

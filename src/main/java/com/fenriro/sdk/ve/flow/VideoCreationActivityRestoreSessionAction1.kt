package com.fenriro.sdk.ve.flow

/**
 * Empty restore session action of [VideoCreationActivity].
 */
internal val VideoCreationActivityRestoreSessionAction1 = { Unit }

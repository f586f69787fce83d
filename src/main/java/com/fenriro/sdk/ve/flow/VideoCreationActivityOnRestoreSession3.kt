package com.fenriro.sdk.ve.flow

/**
 * Discards the restore action of [VideoCreationActivity].
 */
internal class VideoCreationActivityOnRestoreSession3(val thiz: VideoCreationActivity) : () -> Unit {
    /**
     * Same body as VideoCreationActivityOnRestoreSession2; it only discards the restore action.
     */
    override fun invoke() {
        thiz.discardRestoreAction()
    }
}

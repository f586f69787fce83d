package com.fenriro.sdk.ve.flow

/**
 * Discards the restore action of [VideoCreationActivity].
 */
internal class VideoCreationActivityOnRestoreSession2(val thiz: VideoCreationActivity) : () -> Unit {
    /**
     * Only discards the restore; no fragments are replayed on this path.
     */
    override fun invoke() {
        thiz.discardRestoreAction()
    }
}

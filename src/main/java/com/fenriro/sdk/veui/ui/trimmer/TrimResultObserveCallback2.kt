/*
 * Re-runs the fragment's observeTrimResult each time it is invoked.
 */
package com.fenriro.sdk.veui.ui.trimmer


internal class TrimResultObserveCallback2(private val receiver: VideoTrimmerFragment) : Function0<Unit> {
    override fun invoke() {
        receiver.observeTrimResult()
    }
}

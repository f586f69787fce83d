/*
 * Scrolls the color effects list to the checked item. It turns on LUT progress only when the
 * checked effect has a non-empty URI.
 */
package com.fenriro.sdk.veui.ui.widget

internal class EditorOverlayViewSetColorEffects(
    private val overlayView: EditorOverlayView
) : Function0<Unit> {

    override fun invoke() {
        overlayView.scrollColorEffectsToChecked(false)
        val effect = overlayView.colorEffectsAdapter.getCheckedEffect()?.arEffect
        // This is true when no effect is checked, when arEffect is null, or when the uri is null
        // or empty; in all these cases LUT progress is turned off.
        if (effect?.uri.isNullOrEmpty()) {
            overlayView.disableLutProgress()
        } else {
            overlayView.enableLutProgress()
        }
    }
}

/*
 * A text editor screen that hides appearance parameters. When text is processed, it passes the
 * text and its resolved foreground color to the injected TextOnMaskHandler; its lifecycle
 * overrides only add log lines.
 */
package com.fenriro.sdk.veui.ui.text

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.data.TextOnMaskHandler
import org.koin.android.ext.android.inject

internal class TextOnMaskFragment : AbstractTextFragment() {
    companion object {
        const val TAG = "TextOnMaskFragment"

        @JvmStatic
        fun newInstance(): TextOnMaskFragment = TextOnMaskFragment()
    }

    private val textOnMaskHandler: TextOnMaskHandler by inject()

    override val supportsAppearanceParams: Boolean
        get() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("VEFragmentsFlow", "$TAG - onViewCreated")
    }

    override fun onResume() {
        super.onResume()
        Log.d("VEFragmentsFlow", "$TAG - onResume")
    }

    override fun onPause() {
        super.onPause()
        Log.d("VEFragmentsFlow", "$TAG - onPause")
    }

    override fun onDone() {
    }

    override fun processText() {
        // Resolves currentForegroundTextColorRes to a color int; if the fragment has no context,
        // it sends 0 instead.
        textOnMaskHandler.applyText(
            text,
            context?.let { ContextCompat.getColor(it, currentForegroundTextColorRes) } ?: 0
        )
    }
}

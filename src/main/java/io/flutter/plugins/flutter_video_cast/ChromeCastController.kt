package io.flutter.plugins.flutter_video_cast

import android.content.Context
import android.view.ContextThemeWrapper

import androidx.mediarouter.app.MediaRouteButton

import com.google.android.gms.cast.framework.CastButtonFactory

import io.flutter.plugin.platform.PlatformView

/**
 * Platform view that shows a MediaRouteButton configured with the cast route selector.
 */
class ChromeCastController (context: Context) : PlatformView {
    private val chromeCastButton: MediaRouteButton

    init {
        // The themed wrapper gives the button an AppCompat theme whatever theme the passed context
        // carries.
        val chromeCastButtonContext: Context =
            ContextThemeWrapper(context, androidx.appcompat.R.style.Theme_AppCompat_NoActionBar)
        chromeCastButton = MediaRouteButton(chromeCastButtonContext)

        // Applies the cast route selector (the CastContext's merged selector) and keeps a weak
        // reference to the button. Without a CastContext, the button keeps its default selector
        // but is still registered and enabled.
        CastButtonFactory.setUpMediaRouteButton(context, chromeCastButton)

        // Enabling is posted to the button's queue, so it runs on the UI thread after
        // construction.
        chromeCastButton.post { chromeCastButton.isEnabled = true }
    }

    override fun getView(): MediaRouteButton {
        return chromeCastButton
    }

    override fun dispose() {}
}

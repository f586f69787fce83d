/*
 * Provides TrackData content for a Fragment host but yields nothing: init only defers to the
 * interface's default, requestContent always returns null, and handleResult never invokes block,
 * so callers get no track.
 */
package com.fenriro.sdk.core.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.data.TrackData
import java.lang.ref.WeakReference

class SimpleMusicTrackProvider : ContentFeatureProvider<TrackData, Fragment> {

    override fun init(reference: WeakReference<Fragment>) {
        super.init(reference)
    }

    override fun requestContent(
        context: Context,
        extras: Bundle
    ): ContentFeatureProvider.Result<TrackData>? {
        return null
    }

    override fun handleResult(
        hostComponent: WeakReference<Fragment>,
        intent: Intent,
        block: (TrackData) -> Unit
    ) {

    }
}

/*
 * Shows the audio browser bottom sheet when a track is requested. requestContent returns a
 * RequestUi result holding the caller's extras in a new Intent. handleResult parses extras with
 * ProvideTrackContract and, while the host fragment is still reachable, shows the sheet in its
 * child fragment manager.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.fenriro.sdk.audiobrowser.ui.AudioBrowserArgs
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserBottomSheet
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.ActiveAudioTrackObserver
import com.fenriro.sdk.core.ui.ContentFeatureProvider

import java.lang.ref.WeakReference

class AudioBrowserMusicProvider : ContentFeatureProvider<TrackData, Fragment> {

    override fun handleResult(
        hostComponent: WeakReference<Fragment>,
        intent: Intent,
        block: (TrackData) -> Unit
    ) {
        intent.extras?.let { args ->
            ProvideTrackContract.obtainParams(args)?.let {
                // Unlike the music library provider, only four values reach AudioBrowserArgs;
                // video duration and a recommended-sound flag are not passed.
                hostComponent.get()?.let { fragment ->
                    AudioBrowserBottomSheet.newInstance(
                        AudioBrowserArgs(
                            fragment is ActiveAudioTrackObserver,
                            it.lastProvidedTrackData,
                            it.type,
                            it.minDuration
                        )
                    ).show(fragment.childFragmentManager, AudioBrowserBottomSheet.TAG)
                }
            }
        }
    }

    /**
     * Context is ignored; the extras are copied as they are.
     */
    override fun requestContent(context: Context, extras: Bundle): ContentFeatureProvider.Result<TrackData> {
        return ContentFeatureProvider.Result.RequestUi(
            Intent().apply { putExtras(extras) }
        )
    }
}

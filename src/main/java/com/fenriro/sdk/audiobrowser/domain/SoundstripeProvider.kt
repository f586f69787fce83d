/*
 * Hands off track selection to a UI instead of loading anything itself. requestContent only wraps
 * the caller's extras in an Intent, and handleResult later unpacks those extras into
 * ProvideTrackContract params. It then shows a SoundstripeBottomSheet on the host fragment,
 * configured from the last provided track, track type and duration limits.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryArgs
import com.fenriro.sdk.audiobrowser.ui.soundstripe.SoundstripeBottomSheet
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.ActiveAudioTrackObserver
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import java.lang.ref.WeakReference

class SoundstripeProvider : ContentFeatureProvider<TrackData, Fragment> {

    /**
     * Every call returns RequestUi, carrying a new Intent that holds a copy of the given extras.
     */
    override fun requestContent(context: Context, extras: Bundle): ContentFeatureProvider.Result<TrackData> {
        return ContentFeatureProvider.Result.RequestUi(
            Intent().apply { putExtras(extras) }
        )
    }

    override fun handleResult(
        hostComponent: WeakReference<Fragment>,
        intent: Intent,
        block: (TrackData) -> Unit,
    ) {
        // Each step stops quietly when it has nothing to work with: no extras, params that cannot
        // be obtained, or a host fragment that has already been collected. In any of those cases
        // no sheet is shown. Active-track observing is switched on only when the host fragment
        // implements ActiveAudioTrackObserver.
        intent.extras?.let { extras ->
            ProvideTrackContract.obtainParams(extras)?.also { params ->
                hostComponent.get()?.also { fragment ->
                    SoundstripeBottomSheet.newInstance(
                        MusicLibraryArgs(
                            observeActiveAudioTrack = fragment is ActiveAudioTrackObserver,
                            lastTrack = params.lastProvidedTrackData,
                            trackType = params.type,
                            minTrackDurationMs = params.minDuration,
                            videoDurationMs = params.videoDuration,
                        )
                    ).show(fragment.childFragmentManager, SoundstripeBottomSheet.TAG)
                }
            }
        }
    }

    override fun init(reference: WeakReference<Fragment>) {
        super.init(reference)
    }
}

/*
 * Opens the music library bottom sheet as the UI for a track request. requestContent wraps the
 * caller's extras in a new Intent and returns it as a RequestUi result. handleResult later parses
 * extras through ProvideTrackContract and shows the sheet in the host fragment's child fragment
 * manager. Subclasses only choose fromRecommendedSound.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.fenriro.sdk.audiobrowser.ui.MusicLibraryArgs
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryBottomSheet
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.ActiveAudioTrackObserver
import com.fenriro.sdk.core.ui.ContentFeatureProvider

import java.lang.ref.WeakReference

abstract class AbstractMusicLibraryProvider : ContentFeatureProvider<TrackData, Fragment> {

    /**
     * Passed as the last MusicLibraryArgs value, so a subclass fixes it for every sheet it opens.
     */
    abstract val fromRecommendedSound: Boolean

    override fun handleResult(
        hostComponent: WeakReference<Fragment>,
        intent: Intent,
        block: (TrackData) -> Unit,
    ) {
        // No extras, a null from obtainParams or a cleared weak reference each end the call
        // quietly, with nothing shown and no error.
        intent.extras?.let { args ->
            ProvideTrackContract.obtainParams(args)?.let {
                // The first argument records whether this host fragment implements
                // ActiveAudioTrackObserver; block is not called in this method.
                hostComponent.get()?.let { fragment ->
                    MusicLibraryBottomSheet.newInstance(
                        MusicLibraryArgs(
                            fragment is ActiveAudioTrackObserver,
                            it.lastProvidedTrackData,
                            it.type,
                            it.minDuration,
                            it.videoDuration,
                            fromRecommendedSound,
                        ),
                    ).show(fragment.childFragmentManager, MusicLibraryBottomSheet.TAG)
                }
            }
        }
    }

    /**
     * Context is not used; the extras are copied unchanged into a fresh Intent for the RequestUi
     * result.
     */
    override fun requestContent(context: Context, extras: Bundle): ContentFeatureProvider.Result<TrackData> {
        return ContentFeatureProvider.Result.RequestUi(
            Intent().apply { putExtras(extras) }
        )
    }
}

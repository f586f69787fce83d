package com.fenriro.sdk.ve.di

import android.content.Context
import androidx.fragment.app.Fragment
import com.fenriro.sdk.arcloud.di.ArCloudKoinModule
import com.fenriro.sdk.audiobrowser.di.AudioBrowserKoinModule
import com.fenriro.sdk.audiobrowser.domain.AudioBrowserMusicProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.effectplayer.adapter.FenriroEffectPlayerKoinModule
import com.fenriro.sdk.export.di.VeExportKoinModule
import com.fenriro.sdk.gallery.di.GalleryKoinModule
import com.fenriro.sdk.playback.di.VePlaybackSdkKoinModule
import com.fenriro.sdk.ve.flow.di.VeFlowKoinModule
import com.fenriro.sdk.veui.di.VeUiSdkKoinModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Starts Koin with the video-creation SDK's modules, as a host does before it opens the SDK's
 * screens. Later modules override earlier ones: the flow's bindings (drafts as the storage, the
 * app's providers) come after the SDK's, and the effect player's last, so that its face-AR utility
 * manager replaces the flow's empty one.
 */
object VeSdkKoinStarter {

    /** Does nothing when Koin is already started. */
    @JvmStatic
    fun start(context: Context) {
        if (GlobalContext.getOrNull() != null) return
        startKoin {
            androidContext(context.applicationContext)
            modules(
                VeSdkKoinModule().module,
                ArCloudKoinModule().module,
                VePlaybackSdkKoinModule().module,
                VeExportKoinModule().module,
                VeUiSdkKoinModule().module,
                AudioBrowserKoinModule().module,
                GalleryKoinModule().module,
                VeFlowKoinModule().module,
                FenriroEffectPlayerKoinModule().module,
            )
            modules(hostBindings())
        }
    }

    /**
     * The host's own choice: the camera and the music editor pick tracks in the audio browser (the
     * editor screens' module binds a provider that offers none).
     */
    private fun hostBindings() = module {
        single<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider")) { AudioBrowserMusicProvider() }
    }
}

package com.fenriro.sdk.audiobrowser

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.data.DefaultDurationFormatter
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaSessionStorageProvider
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackDataValidatorImpl
import com.fenriro.sdk.core.data.UriHelper
import com.fenriro.sdk.core.data.VideoStorageProvider
import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.core.domain.AndroidVibrationManager
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Test code only: what the SDK's flow and editor modules (parts not in this build yet) bind for the
 * audio browser and the gallery. Core classes where the core has them; else a player that records
 * what it is asked, images that load nothing, one draft folder, a connection that is up, and media
 * that all pass validation.
 */
object HostBindings {

    class Player : AudioPlayer {
        @Volatile var prepared: Uri? = null
        @Volatile var playing = false
        override fun prepareTrack(musicUri: Uri) { prepared = musicUri }
        override fun hasTrack() = prepared != null
        override fun isPlaying() = playing
        override fun play(loop: Boolean, localFromMs: Long) { playing = prepared != null }
        override fun pause() { playing = false }
        override fun seekTo(localToMs: Long) = Unit
        override fun reset(pause: Boolean) { prepared = null; playing = false }
        override fun release() = Unit
        override fun setVolume(volume: Float) = Unit
        override fun setSpeed(speed: Float) = Unit
        override fun repeat(repeat: Boolean) = Unit
        override fun playRangeInLoop(localFromTime: Long, localToTime: Long) { playing = true }
        override fun setPositionUpdateListener(listener: (Long) -> Unit) = Unit
        override fun removePositionUpdateListener() = Unit
    }

    private object NoImages : ImageLoader {
        override fun loadThumbnail(
            view: ImageView, uri: Uri, placeholderRes: Int?, errorPlaceholderRes: Int?, isCircle: Boolean,
            cornerRadiusPx: Int, allowSizeMultiplier: Boolean, onResourceReady: (Drawable) -> Unit, onFailed: () -> Unit
        ) = onFailed()
        override fun loadImage(
            view: ImageView, uri: Uri, placeholderRes: Int?, errorPlaceholderRes: Int?, isCircle: Boolean,
            cornerRadiusPx: Int, skipCache: Boolean, timeoutMs: Int, toBlur: Boolean, isLooped: Boolean
        ) = Unit
        override fun loadSticker(view: ImageView, uri: Uri, isCircle: Boolean, cornerRadiusPx: Int, timeoutMs: Int) = Unit
        override fun loadGif(view: ImageView, uri: Uri, onResourceReady: (Drawable) -> Unit) = Unit
        override fun getImageBitmap(uri: Uri, skipCache: Boolean): Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    private class Drafts(dir: File) : DraftManager {
        private val storage = VideoStorageProvider(UriHelper(), dir)
        override fun getStorageProvider(rootDir: File?): MediaSessionStorageProvider = storage
        override val allDrafts: StateFlow<List<Draft>> get() = TODO()
        override val current: StateFlow<Draft> get() = TODO()
        override fun addNewDraft(): Draft = TODO()
        override fun copy(draft: Draft, overwriteCover: Boolean): Draft = TODO()
        override fun setCurrentDraft(draft: Draft, clearPrevious: Boolean, notifyListeners: Boolean) = TODO()
        override fun delete(draft: Draft) = TODO()
        override fun update(draft: Draft) = TODO()
        override fun resetPreviousDraft() = TODO()
    }

    val connection = MutableStateFlow(ConnectionState.CONNECTED)

    fun module(dir: File, player: AudioPlayer) = module {
        single { player }
        factory<ImageLoader> { NoImages }
        single<DraftManager> { Drafts(dir) }
        single<ConnectionManager> {
            object : ConnectionManager {
                override val hasConnection: StateFlow<ConnectionState> = connection
                override fun startListenConnectionChanges() = Unit
                override fun stopListenConnectionChanges() = Unit
            }
        }
        single<AudioTrackHolder> {
            object : AudioTrackHolder {
                override val audioTrackData = MutableLiveData<TrackData?>()
                override var audioTrack: TrackData? = null
            }
        }
        single<DurationFormatter>(named("audioDurationFormatter")) { DefaultDurationFormatter() }
        single<DurationFormatter>(named("galleryDurationFormatter")) { DefaultDurationFormatter() }
        single(named("audioDurationExtractor")) { DurationExtractor(video = false) }
        single<TrackDataValidator> { TrackDataValidatorImpl(get(named("audioDurationExtractor"))) }
        single<MusicDataExtractor> {
            object : MusicDataExtractor {
                override suspend fun extractRawData(uri: Uri, reduce: Boolean) = SoundRawData(44_100, 1, List(441) { 1000 })
                override fun extractDurationMs(uri: Uri) = 10L
            }
        }
        single<SimpleMediaDataProvider> { get<EditorMediaContentLoader>() }
        single(named("minVideoSourceDuration")) { 0L }
        single(named("autoCutConfigured")) { false }
        single<MediaDataGalleryValidator>(named("imageDataValidator")) { AllValid }
        single<MediaDataGalleryValidator>(named("videoDataValidator")) { AllValid }
        single { MediaDataGalleryValidationWrapper(androidContext(), AllValid, AllValid) }
        single<VibrationManager> { AndroidVibrationManager(androidContext()) }
        single<FeatureDurationConfigProvider> {
            object : FeatureDurationConfigProvider {
                override val maxTotalVideoDuration = 60_000L
                override fun validateDuration(videoDurations: List<Long>, amountOfSlideshows: Int) =
                    videoDurations.sum() <= maxTotalVideoDuration
            }
        }
    }

    private object AllValid : MediaDataGalleryValidator {
        override fun getValidationResult(uri: Uri) = MediaValidationResultType.VALID_FILE
    }
}

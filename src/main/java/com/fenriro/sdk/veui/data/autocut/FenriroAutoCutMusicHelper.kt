/*
 * Builds the auto-cut track list from themes stored in the session parameters file, keeps at most
 * one track download running, and can drop the applied music. Results go out through a state flow
 * holding the latest list and a shared flow of download progress with no replay, so collectors see
 * only states emitted while they are subscribed.
 */
package com.fenriro.sdk.veui.data.autocut

import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class FenriroAutoCutMusicHelper(
    private val effectsRepository: EffectsRepository,
    private val sessionHelper: EditorSessionHelper,
    private val autoCutThemesRepository: AutoCutThemesRepository,
) : AutoCutMusicHelper {

    private val _autoCutMusicResult = MutableStateFlow<List<AutoCutTrack>>(emptyList())
    override val autoCutMusicResult: Flow<List<AutoCutTrack>>
        get() = _autoCutMusicResult

    private val _downloadingState = MutableSharedFlow<DownloadState>()
    override val downloadingState: SharedFlow<DownloadState>
        get() = _downloadingState
    /**
     * Holds the single active download; each downloadTrack call replaces it, and
     * cancelTrackDownloading cancels it.
     */
    private var downloadingJob: Job? = null

    override suspend fun loadMusicTracks() {
        val allTracks = SessionJsonSerializer.deserializeAutoCutThemes(
            sessionHelper.sessionParamsFile,
        )?.themes?.map {
            AutoCutTrack(
                it.trackId,
                it.trackName,
                it.subtitle,
                it.trackArtist,
                it.trackUrl,
                it.trackCoverUrl,
                it.trackDuration,
                false
            )
        } ?: run {
            // A null result or a null themes list publishes an empty list and returns before the
            // current-track lookup.
            _autoCutMusicResult.emit(emptyList())
            return
        }

        // Only the first music effect is considered, and only if it is an EditorMusicEffect.
        val musicEffect = effectsRepository.musicEffects.firstOrNull() as? EditorMusicEffect
        val trackId = musicEffect?.uuid?.uuid?.toString() ?: ""

        // The current track is either one of the theme tracks or a custom one taken from the applied music effect
        val optionalCurrentTrack =
            allTracks.find { it.id == trackId }
                ?: musicEffect?.let {
                    AutoCutTrack(
                        it.uuid.uuid.toString(),
                        it.sourceTitle,
                        it.subtitle,
                        it.sourceArtist.orEmpty(),
                        it.sourceTrackUrl,
                        it.coverUrl,
                        it.sourceDurationMs,
                        true
                    )
                }
        // Keeps the first ten themes, then moves the current track to the front. A matching theme
        // already among the ten is removed first, so it is not duplicated; a custom track or a
        // theme beyond the ten is added, giving up to eleven entries.
        val autoCutTracks = allTracks.take(10).toMutableList()
        optionalCurrentTrack?.let {
            autoCutTracks.remove(it)
            autoCutTracks.add(0, it)
        }
        _autoCutMusicResult.emit(autoCutTracks)
    }

    override fun downloadTrack(
        coroutineScope: CoroutineScope,
        trackId: String,
        urlForDownloading: String
    ) {
        downloadingJob?.cancel()
        // Collection runs in the caller's scope, so cancelling that scope also stops the download.
        downloadingJob = coroutineScope.launch {
            autoCutThemesRepository.getAudioTrack(trackId, urlForDownloading).collect {
                _downloadingState.emit(it)
            }
        }
    }

    override fun cancelTrackDownloading() {
        downloadingJob?.cancel()
    }

    override suspend fun clearLoadedMusicTracks() {
        _autoCutMusicResult.emit(emptyList())
        // Resets download progress to Started alongside the emptied list.
        _downloadingState.emit(DownloadState.Started)
    }

    override fun deleteCurrentTrack() {
        // Clears the in-memory effects, then overwrites the session file's music section with an
        // empty list so the removal persists.
        effectsRepository.musicEffects = emptyList()
        val sessionParamsFile = sessionHelper.sessionParamsFile
        val effects = SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(emptyList())
        SessionJsonSerializer.serializeMusicEffects(sessionParamsFile, effects)
    }
}

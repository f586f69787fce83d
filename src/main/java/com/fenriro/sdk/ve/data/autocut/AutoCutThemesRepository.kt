/*
 * Builds auto-cut themes for recorded video ranges and exposes audio track downloads as flows.
 * Loading turns each range into a clip with its start and duration in seconds, asks the theme
 * provider for theme JSON, parses each entry into effects plus a track id, and then joins the
 * result with track metadata from the data source. The joined list is stored in savedAutoCutThemes
 * before a capped list is emitted. An exception anywhere in that chain is emitted as an Error
 * state instead. Track downloads merge a simulated percentage with the real download flow.
 */
package com.fenriro.sdk.ve.data.autocut

import android.content.Context
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.ThemeParams
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.core.effects.VisualClipVideo
import com.fenriro.sdk.core.ext.getFilePath
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.ext.DurationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class AutoCutThemesRepository(
    private val themeProvider: ThemeProvider,
    private val themesJsonParser: AutoCutThemesJsonParser,
    private val dataSource: AutoCutDataSource,
) {

    companion object {
        /**
         * Caps the emitted themes. Because one theme is parsed per JSON entry, at most 20 are
         * stored and at most 10 are emitted.
         */
        const val MAX_AMOUNT_OF_THEMES = 10
        const val MAX_AMOUNT_OF_TRACKS = 20
    }

    /**
     * Holds every parsed theme, not just the capped list that is emitted, and is written from the
     * Default dispatcher.
     */
    var savedAutoCutThemes: List<AutoCutTheme> = emptyList()

    private fun loadThemesFlow(
        context: Context,
        videos: List<VideoRecordRange>,
        shouldContinueProcessing: () -> Boolean
    ): Flow<AutoCutLoadingState> = flow<AutoCutLoadingState> {

        val audioPath = dataSource.getAudioDataPath()

        val videoClips = videos.map { video ->
            val path = video.sourceUri.getFilePath(context)
                ?: throw Exception("Can't get absolute path to video")
            // Converts milliseconds to seconds, so a playFromMs of 2500 becomes 2.5f.
            val startTime = video.playFromMs / 1000f
            val duration = video.providePlaybackDurationMs() / 1000f
            VisualClipVideo(path, startTime, duration)
        }
        val availableFxEffects =
            VideoEffectsHelper.takeAvailableFxEffectsAutoCut(context).map { it.id }
        val availableTransitionEffects =
            VideoEffectsHelper.takeAvailableTransitionEffectsAutoCut(context).map { it.id }

        val themeParams = ThemeParams(
            videoClips = videoClips,
            audioDataPath = audioPath,
            visualEffects = availableFxEffects,
            transitions = availableTransitionEffects
        )

        val ids = themeProvider.provide(themeParams, shouldContinueProcessing)

        // A null or empty result throws IllegalArgumentException, which the catch below turns into
        // an Error state.
        require(!ids.isNullOrEmpty())

        // Each string must parse as a JSON object. A malformed one throws JSONException, and the
        // flow ends with an Error state.
        val themesIdsFromSDK = ids.map { JSONObject(it) }.take(MAX_AMOUNT_OF_TRACKS)

        val parsedThemes = parseAutoCutThemes(context, videos, themesIdsFromSDK)

        val tracks = dataSource.getTracksFromIds(parsedThemes.map { it.trackId })

        val themes = parsedThemes.map { themeFromSDK ->
            val correspondingTrack =
                tracks.find { it.id == themeFromSDK.trackId }
            // A theme without a matching track keeps its effects but gets empty strings and zero
            // duration. The duration is read as nanoseconds, so 3_000_000_000 becomes 3000 ms.
            AutoCutTheme(
                themeFromSDK.trackId,
                correspondingTrack?.trackName ?: "",
                correspondingTrack?.subtitle ?: "",
                correspondingTrack?.artist ?: "",
                correspondingTrack?.imageUrl ?: "",
                correspondingTrack?.trackUrl ?: "",
                TimeUnit.NANOSECONDS.toMillis(correspondingTrack?.duration ?: 0),
                themeFromSDK.effects
            )
        }

        // Stored before the cap is applied, so later callers can reach themes beyond the first
        // ten.
        savedAutoCutThemes = themes
        emit(AutoCutLoadingState.Success(themes.take(MAX_AMOUNT_OF_THEMES)))
    }.catch { exception ->
        emit(AutoCutLoadingState.Error(exception.message))
    }

    private fun parseAutoCutThemes(
        context: Context,
        videos: List<VideoRecordRange>,
        autoCutThemesJson: List<JSONObject>,
    ): List<AutoCutThemeWithTrackId> {
        // The same effect lists are fetched again here as full objects, while loadThemesFlow
        // passed only their ids to the provider.
        val fxEffects =
            VideoEffectsHelper.takeAvailableFxEffectsAutoCut(context)
        val transitionEffect: List<TransitionEffectProvider<EffectDrawable>> =
            VideoEffectsHelper.takeAvailableTransitionEffectsAutoCut(context)
        // Seeded with the same ranges used to build the clips, and shared by every parse call.
        val durationHelper = DurationHelper()
        durationHelper.setVideoRanges(videos)

        return autoCutThemesJson.map { themeJson ->
            themesJsonParser.parse(
                themeJson,
                fxEffects,
                transitionEffect,
                durationHelper
            )
        }
    }

    // Simulated progress from 0 to 100 percent, one step every 20 ms
    private fun startLoadingProgress(trackId: String): Flow<DownloadState.Progress> = flow {
        // Runs 101 times so the last emitted value is exactly 100.
        repeat(101) { index ->
            emit(DownloadState.Progress(trackId, index))
            delay(20L)
        }
    }

    /**
     * combine waits until both flows have emitted once, then emits on each new value from either.
     * conflate drops intermediate values when the collector is slower than the emitters.
     */
    fun getAudioTrack(trackId: String, name: String): Flow<DownloadState> {
        val loadingProgress = startLoadingProgress(trackId)
        val loadingTrack = dataSource.getAudioTrack(trackId, name)
        // While the track is still loading, the simulated progress is reported instead
        return loadingProgress.combine(loadingTrack) { progress, track ->
            return@combine if (track is DownloadState.Progress) progress else track
        }.conflate()
    }

    /**
     * The disposable's callback is passed to the provider as shouldContinueProcessing. flowOn
     * moves path lookup, the provider call and parsing onto Dispatchers.Default.
     */
    fun loadAutoCutThemes(
        context: Context,
        videos: List<VideoRecordRange>,
        autoCutProcessDisposable: AutoCutProcessDisposable
    ): Flow<AutoCutLoadingState> =
        loadThemesFlow(context, videos, autoCutProcessDisposable.provideCallback())
            .flowOn(Dispatchers.Default)
}

/*
 * Restores and saves the state of the editing flow. It reads the saved entry point from the
 * session params file and turns each saved Session into a camera, trimmer or editor fragment. The
 * result is posted through LiveData. It also writes music effects built from the camera's recorded
 * audio into the same file, either spanning all videos or cut to the record ranges that keep
 * audio. Most work runs as coroutines on an IO-dispatched scope, so callers get restore results
 * only through lastSessionData. currentEntryPoint is written both from those coroutines and from
 * direct calls.
 */
package com.fenriro.sdk.ve.flow.session

import android.content.Context
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.session.CameraSessionProvider
import com.fenriro.sdk.cameraui.session.CameraSessionType
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.data.SessionType
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.media.isAvailable
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.containsPipVideo
import com.fenriro.sdk.ve.domain.isDrafts
import com.fenriro.sdk.ve.domain.isTrackApplicable
import com.fenriro.sdk.ve.domain.toVideoRecordRange
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Stack
import java.util.UUID

internal class SessionManager(
    private val cameraSessionHelper: CameraSessionHelper,
    private val sessionParamsProvider: SessionParamsProvider,
    private val editorSessionProvider: EditorSessionProvider,
    private val videoTrimmerSessionProvider: VideoTrimmerSessionProvider,
    private val cameraSessionProvider: CameraSessionProvider,
    internal val editorSessionHelper: EditorSessionHelper,
    private val context: Context,
    private val draftManager: DraftManager
) {
    /**
     * Filled only by loadLastSession with postValue, which is allowed from the background scope
     * and hands the value to observers on the main thread.
     */
    private val _lastSessionData = MutableLiveData<Event<RestoreSessionArgs>>()

    internal val lastSessionData: LiveData<Event<RestoreSessionArgs>>
        get() = _lastSessionData

    /**
     * Starts as DEFAULT. saveEntryPoint, updateEntryPoint and the stored value read in
     * loadLastSession replace it, and isDraftsMode reads it.
     */
    private var currentEntryPoint: EntryPoint = EntryPoint.DEFAULT

    private val scope = CoroutineScope(CoroutineDispatcherProvider.IO)

    val isDraftsMode: Boolean
        get() = currentEntryPoint.isDrafts()

    /**
     * The in-memory value changes at once, so isDraftsMode already reflects it before the
     * background write and the editor session restore finish.
     */
    fun saveEntryPoint(entryPoint: EntryPoint) {
        currentEntryPoint = entryPoint
        scope.launch {
            serializeEntryPoint(entryPoint)
        }
    }

    /**
     * enableRecordingWithoutMask reaches every restored fragment as isRecordingAllowed, and
     * forceRestore is passed into RestoreSessionArgs unchanged. The stored entry point is reread
     * first, so it drives which fragments are built.
     */
    fun loadLastSession(forceRestore: Boolean, enableRecordingWithoutMask: Boolean) {
        scope.launch {
            currentEntryPoint = getEntryPoint()
            val args = cameraSessionHelper.lastSession.toFragments(currentEntryPoint, enableRecordingWithoutMask)
                .let {
                    RestoreSessionArgs(it, forceRestore, currentEntryPoint)
                }
            _lastSessionData.postValue(Event(args))
        }
    }

    /**
     * Nothing is written when cameraAudioTrack is null. Otherwise one effect is written that
     * starts at 0 on the timeline and at fromMs on the source, and lasts as long as all videos
     * together. For example, videos of 3000 and 2000 ms give a durationMs of 5000.
     */
    fun addCameraTrackToMusicEffects(videos: List<VideoDetails>, cameraAudioTrack: TrackData?) {
        if (cameraAudioTrack != null) {
            scope.launch {
                SessionJsonSerializer.serializeMusicEffects(sessionParamsProvider.sessionParamsFile) {
                    listOf(
                        editorSessionHelper.buildEditorMusicEffect(
                            trackData = cameraAudioTrack,
                            startOffsetMs = 0L,
                            startOffsetMsOnSource = cameraAudioTrack.fromMs,
                            durationMs = videos.sumOf { cameraVideoDetails -> cameraVideoDetails.durationMs },
                            trackOffset = 0L
                        )
                    ).let {
                        SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(it)
                    }
                }
            }
        }
    }

    /**
     * Always launches: with a null track calculateResultAudioList returns an empty list, and the
     * prepared result of that empty list is serialized.
     */
    fun addTrimmedCameraTrackToMusicEffects(recordRanges: List<VideoRecordRange>, audioTrackData: TrackData?) {
        scope.launch {
            SessionJsonSerializer.serializeMusicEffects(sessionParamsProvider.sessionParamsFile) {
                buildMusicEffects(calculateResultAudioList(recordRanges, audioTrackData)).let {
                    SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(it)
                }
            }
        }
    }

    /**
     * Each effect's trackOffset is the sum of the effectDurationMs of the effects before it. For
     * example, durations of 2000 and 1500 give offsets 0 and 2000.
     */
    private fun buildMusicEffects(trackEffectInfoList: List<TrackEffectInfo>): List<MusicEffect> {
        return trackEffectInfoList.fold(
            initial = mutableListOf<MusicEffect>() to 0L,
            operation = { musicEffectsAcc, trackDataInfo ->
                musicEffectsAcc.let { (effects, accOffset) ->
                    with(trackDataInfo) {
                        val effect = editorSessionHelper.buildEditorMusicEffect(
                            trackData,
                            startOffsetMs,
                            startOffsetMsOnSource,
                            durationMs,
                            accOffset
                        )
                        effects.add(effect)
                        effects to (accOffset + effect.effectDurationMs)
                    }
                }
            }
        ).first
    }

    /**
     * globalRangeStart is the total playback duration of the ranges already walked. Only ranges
     * whose type passes isTrackApplicable produce audio, and adjacent applicable ranges merge into
     * one segment. For example, take A (1000 ms, applicable), B (500 ms, not applicable) and C
     * (2000 ms, applicable). A gives [0,1000] with offset 0. B is skipped, but the start moves to
     * 1500. C starts a new segment [1500,3500] with offset 0+1000. The output is therefore 0..1000
     * from fromMs, and 1500..3500 from fromMs+1000.
     */
    internal fun calculateResultAudioList(
        resultRanges: List<VideoRecordRange>,
        cameraAudioTrack: TrackData?
    ): List<TrackEffectInfo> {

        // Without camera audio there is nothing to place, so no effects result.
        if (cameraAudioTrack == null) return emptyList()

        return resultRanges
            .fold(
                initial = mutableListOf<AudioEffectInfo>() to 0L,
                { resultAudioMap, videoRecordRange ->
                    resultAudioMap.let { (audioEffectTrackList, globalRangeStart) ->
                        val shouldAddAudio = shouldPlayAudioTrack(videoRecordRange)

                        if (shouldAddAudio) {
                            val lastEffectInfo = audioEffectTrackList.lastOrNull()
                            // Extend the previous audio segment when it ends exactly where this range starts
                            val shouldConcatLastAudioTrack =
                                (lastEffectInfo?.playbackRange?.last == globalRangeStart)

                            if (shouldConcatLastAudioTrack) {
                                // The merged entry keeps its first position and source offset, and
                                // only its end moves by this range's duration.
                                audioEffectTrackList[audioEffectTrackList.lastIndex] = AudioEffectInfo(
                                    playbackRange = LongRange(
                                        lastEffectInfo.playbackRange.first,
                                        videoRecordRange.providePlaybackDurationMs() + lastEffectInfo.playbackRange.last
                                    ),
                                    playbackOffset = lastEffectInfo.playbackOffset
                                )
                            } else {
                                // The new segment's source offset is the previous offset plus the
                                // previous segment's length. Skipped ranges therefore move the
                                // timeline position but not the position in the source audio.
                                audioEffectTrackList.add(
                                    AudioEffectInfo(
                                        playbackRange = LongRange(
                                            globalRangeStart,
                                            videoRecordRange.providePlaybackDurationMs() + globalRangeStart
                                        ),
                                        playbackOffset = (lastEffectInfo?.playbackOffset ?: 0) + (lastEffectInfo?.playbackRange?.let { it.last - it.first }
                                            ?: 0)
                                    )
                                )
                            }
                        }

                        // Advances for every range, with or without audio, so skipped ranges leave
                        // timeline gaps that stop the next merge.
                        val newGlobalRangeStart = globalRangeStart + videoRecordRange.providePlaybackDurationMs()
                        audioEffectTrackList to newGlobalRangeStart
                    }
                }).first.map {
                    // Each segment gets a copy of the track with a fresh random UUID, so the
                    // effects built from one recording have distinct ids.
                    TrackEffectInfo(
                        trackData = cameraAudioTrack.copy(id = UUID.randomUUID()),
                        startOffsetMs = it.playbackRange.first,
                        startOffsetMsOnSource = cameraAudioTrack.fromMs + it.playbackOffset,
                        durationMs = it.playbackRange.last - it.playbackRange.first
                    )
                }
    }

    /**
     * A null range, a null type or a non-applicable type all yield false.
     */
    private fun shouldPlayAudioTrack(videoRecordRange: VideoRecordRange?) =
        (videoRecordRange?.type?.let { type -> type.isTrackApplicable() == true } == true)

    /**
     * If the stored name is missing, or the lookup yields null, DEFAULT is used and written back,
     * so the next read finds a value.
     */
    private fun getEntryPoint(): EntryPoint {
        return SessionJsonSerializer.deserializeEntryPoint(sessionParamsProvider.sessionParamsFile)
            ?.let { entryPointName ->
                EntryPoint.fromString(entryPointName)
            } ?: EntryPoint.DEFAULT.also {
            serializeEntryPoint(EntryPoint.DEFAULT)
        }
    }

    /**
     * saveEntryPoint and getEntryPoint reach this helper, and updateEntryPoint repeats its two
     * steps inline. Each of these writes is followed by an editor session restore.
     */
    private fun serializeEntryPoint(entryPoint: EntryPoint) {
        SessionJsonSerializer.serializeEntryPoint(sessionParamsProvider.sessionParamsFile, entryPoint.toString())
        editorSessionProvider.restoreSession()
    }

    /**
     * Pops every Session off the receiver, which leaves that stack empty. The top saved session is
     * handled first and ends at the bottom of the output, so the order is reversed. Sessions whose
     * restore returns null are dropped, and the isEmpty checks below see only the fragments pushed
     * so far.
     */
    private fun Stack<Session>.toFragments(entryPoint: EntryPoint, isRecordingAllowed: Boolean): Stack<SdkBaseFragment> {
        val outstack = Stack<SdkBaseFragment>()

        while (isNotEmpty()) {
            pop().run {
                when (type) {
                    // outstack.isEmpty() means no fragment has been built yet, from the sessions
                    // above this one in the saved stack.
                    SessionType.CAMERA -> restoreCameraSession(
                        entryPoint,
                        videoRecords.isEmpty(),
                        outstack.isEmpty(),
                        musicTrack,
                        isRecordingAllowed
                    )
                    // Here the isEmptySession argument is true when a fragment has already been
                    // pushed.
                    SessionType.TRIMMER -> restoreTrimmerSession(
                        getResultRanges(),
                        musicTrack,
                        outstack.isNotEmpty(),
                        entryPoint.isDrafts(),
                        isRecordingAllowed
                    )
                    SessionType.EDITOR -> restoreEditorSession(
                        getResultRanges(),
                        entryPoint.isDrafts(),
                        isRecordingAllowed
                    )
                }
            }?.let { fragment -> outstack.pushNotNull(fragment) }
        }

        return outstack
    }

    /**
     * Records that are not available on the device are dropped. A session whose files are all gone
     * gives an empty list, and the editor and trimmer restores then return null.
     */
    private fun Session.getResultRanges(): List<VideoRecordRange> {
        return videoRecords
            .mapNotNull { if (it.isAvailable(context)) it.toVideoRecordRange() else null }
    }

    /**
     * Drafts mode never restores the camera. With no recorded videos, a camera session is restored
     * only if a fragment already exists and the entry point is CAMERA.
     */
    private fun restoreCameraSession(
        entryPoint: EntryPoint,
        isEmptySessionVideo: Boolean,
        isEmptySession: Boolean,
        musicTrack: TrackData?,
        isRecordingAllowed: Boolean
    ): SdkBaseFragment? {
        return when {
            entryPoint.isDrafts() -> null
            isEmptySessionVideo &&
                (isEmptySession || entryPoint != EntryPoint.CAMERA) -> null
            else -> {
                // The camera provider is restored only when a fragment will actually be created.
                cameraSessionProvider.restoreSession()
                return CameraFragment.newInstance(
                    musicTrack,
                    null,
                    CameraSessionType.RESTORED_SESSION,
                    bundleOf("ENABLE_RECORDING_WITHOUT_MASK" to isRecordingAllowed)
                )
            }
        }
    }

    /**
     * Returns null when no recorded range is still available; otherwise the editor session is
     * restored before the fragment is built.
     */
    private fun restoreEditorSession(
        resultRanges: List<VideoRecordRange>,
        isDrafts: Boolean,
        isRecordingAllowed: Boolean
    ): SdkBaseFragment? {
        return if (resultRanges.isEmpty()) {
            null
        } else {
            editorSessionProvider.restoreSession()
            // In drafts mode the parent draft becomes current just long enough for the provider to
            // load its effects from the params file. The original draft is then set back, so the
            // current draft is unchanged afterwards.
            if (isDrafts) {
                val currentDraft = draftManager.current.value
                val parent = currentDraft.parent
                if (parent != null) {
                    draftManager.setCurrentDraft(parent)
                    editorSessionProvider.updateParentEffects(sessionParamsProvider.sessionParamsFile)
                    draftManager.setCurrentDraft(currentDraft)
                }
            }
            // The same list feeds both the ranges and the pipApplied flag, so the two stay
            // consistent.
            val list = VideoRangeList(resultRanges)

            EditorFragment.newInstance(
                EditorArgs(
                    videoRanges = list,
                    pipApplied = list.containsPipVideo(),
                    enableRecordingWithoutMask = isRecordingAllowed
                )
            )
        }
    }

    private fun restoreTrimmerSession(
        resultRanges: List<VideoRecordRange>,
        musicTrack: TrackData?,
        isEmptySession: Boolean,
        isDrafts: Boolean,
        isRecordingAllowed: Boolean
    ): SdkBaseFragment? {
        // Returns null when no ranges are available, or in drafts mode when a fragment has already
        // been pushed (the flag is true then).
        return when {
            (resultRanges.isEmpty() || isEmptySession && isDrafts) -> null
            else -> {
                videoTrimmerSessionProvider.restoreSession()

                return VideoTrimmerFragment.newInstance(
                    videos = VideoRangeList(resultRanges),
                    data = musicTrack,
                    sessionWasRestored = true,
                    enableRecordingWithoutMask = isRecordingAllowed
                )
            }
        }
    }

    /**
     * Lets the when-expression results be pushed without a null check at the call site.
     */
    private fun Stack<SdkBaseFragment>.pushNotNull(fragment: SdkBaseFragment?) {
        fragment?.let(this::push)
    }

    /**
     * Unlike saveEntryPoint, this writes DRAFTS and restores the editor session on the caller's
     * thread, so both are done when the call returns.
     */
    fun updateEntryPoint() {
        currentEntryPoint = EntryPoint.DRAFTS
        SessionJsonSerializer.serializeEntryPoint(sessionParamsProvider.sessionParamsFile, EntryPoint.DRAFTS.toString())
        editorSessionProvider.restoreSession()
    }
}

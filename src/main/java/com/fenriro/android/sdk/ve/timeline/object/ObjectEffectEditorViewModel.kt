/*
 * Edits the object effects of a video timeline (text, stickers and blur shapes) on top of a
 * generic base editor typed to ObjectEffect. On construction it starts coroutines that pass
 * caption progress, caption status and network state to collectors that each hold this view model.
 * After the player is set up, prepareJob runs. Restoring reads the session file on the IO
 * dispatcher, rebuilds effects ordered by creation time, then hands them to restoreEffectsJob on
 * the main dispatcher. Initial selection waits on a mediator that fires only once both effects and
 * thumbnail metadata are present.
 */
package com.fenriro.android.sdk.ve.timeline.`object`

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.fenriro.android.sdk.ve.timeline.config.ObjectEditorConfig
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.withContext

internal class ObjectEffectEditorViewModel(
    context: Context,
    videoPlayerProvider: VideoPlayerProvider,
    maskRenderFactory: IMaskRendererFactory,
    effectsRepository: EffectsRepository,
    sessionHelper: EditorSessionHelper,
    mediaSizeResolver: MediaSizeResolver,
    vibrationManager: VibrationManager,
    timelineDurationFormatter: DurationFormatter,
    mediaResolutionProvider: MediaResolutionProvider,
    playerScaleType: PlayerScaleType,
    aspectRatioProvider: AspectRatioProvider,
    thumbAspectProvider: ThumbAspectProvider,
    thumbCollectorsCache: ThumbCollectorsCache,
    objectEditorConfig: ObjectEditorConfig,
    confirmationDialogProvider: ConfirmationDialogProvider,
    stickerLoader: StickerLoader,
    typefaceProvider: TextOnVideoTypefaceProvider,
    colorProvider: TextOnVideoColorProvider,
    captionsProcess: CaptionsProcess,
    connectionManager: ConnectionManager,
) : BaseEffectEditorViewModel<ObjectEffect>(
    context, videoPlayerProvider, maskRenderFactory, effectsRepository, sessionHelper, mediaSizeResolver,
    vibrationManager, timelineDurationFormatter, mediaResolutionProvider, playerScaleType, aspectRatioProvider,
    thumbAspectProvider, thumbCollectorsCache, objectEditorConfig, confirmationDialogProvider, stickerLoader,
    typefaceProvider, colorProvider, captionsProcess, connectionManager,
) {

    /** The effect the editor was opened for (none for a new one) and the kind it edits. */
    data class ObjectEffectData(val uuid: ParcelUuid?, val type: Class<out ObjectEffect>)

    init {
        /**
         * Each flow is collected in its own launched coroutine. This matters because collect
         * suspends for as long as its flow runs, so one collection never holds up another.
         */
        launchCoroutine {
            captionsProcess.animatedProgressFlow.collect(ProgressCollector(this@ObjectEffectEditorViewModel))
        }

        launchCoroutine {
            // The fonts are stored and published before the status collection starts in this same
            // coroutine. Once collect begins, no later statement in this block runs until the flow
            // ends.
            fonts = typefaceProvider.textOnVideoTypefaceResources
            typefacesLiveData.setValue(fonts)

            // Null statuses are dropped, so the collector only ever receives real caption states.
            captionsProcess.statusFlow.filterNotNull().collect(CaptionsStatusCollector(this@ObjectEffectEditorViewModel))
        }

        launchCoroutine {
            connectionManager.hasConnection.collect(ConnectionStateCollector(this@ObjectEffectEditorViewModel))
        }
    }

    /** The session's effects are read once the player is set up. */
    override fun initPlayer(surfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        // The base setup runs first, so prepareJob is only launched once the player has been
        // configured with the surface and ranges.
        super.initPlayer(surfaceHolder, videoRanges)
        launchCoroutine { prepareJob() }
    }

    /** Reads the object effects from the session file, then hands them to the editor. */
    suspend fun restoreEffectsAsync() {
        // Parsing the session file and loading the text and blur bitmaps all happen on the IO
        // dispatcher. Only the finished list leaves this block.
        val restored = withContext(CoroutineDispatcherProvider.IO) {
            // Effects are ordered by creation time, oldest first. For example, stored timestamps
            // 300 and 100 come out as 100 then 300. A blur's stored type collapses to two shapes:
            // any value isCircle accepts becomes Circle, and every other value becomes Square.
            SessionJsonSerializer.deserializeEditorEffects(sessionHelper.sessionParamsFile).objectEffects
                .sortedBy { it.creationTimestampMs }
                .map { persist ->
                    when (persist) {
                        is SerializableObjectEffectParams.Text -> ObjectEffect.TextEffect(
                            persist.uuid, persist.startOnTimelineMs, persist.effectDurationMs, persist.timelineIndex,
                            persist.coordinatesParams, persist.creationTimestampMs, persist.appearanceParams,
                            sessionHelper.getTextBitmap(persist.bitmapUri), persist.appearanceParams.isCaptionEffect
                        )
                        is SerializableObjectEffectParams.Sticker -> ObjectEffect.StickerEffect(
                            persist.uuid, persist.startOnTimelineMs, persist.effectDurationMs, persist.timelineIndex,
                            persist.coordinatesParams, persist.creationTimestampMs, persist.uri, persist.isHiRes,
                            persist.title, persist.hiResUrl
                        )
                        is SerializableObjectEffectParams.Blur -> ObjectEffect.BlurEffect(
                            persist.uuid, persist.startOnTimelineMs, persist.effectDurationMs, persist.timelineIndex,
                            persist.coordinatesParams, persist.creationTimestampMs, false, persist.title,
                            persist.titleIndex,
                            if (ObjectEffect.BlurEffect.ShapeType.isCircle(persist.type)) ObjectEffect.BlurEffect.ShapeType.Circle
                            else ObjectEffect.BlurEffect.ShapeType.Square,
                            sessionHelper.getBlurMaskBitmap(persist.bitmapUri), persist.squareSize
                        )
                    }
                }
        }
        // Applying the restored effects switches to the main dispatcher, and only after the IO
        // block has returned its full list.
        withContext(CoroutineDispatcherProvider.main) { restoreEffectsJob(restored) }
    }

    fun loadHiResGif(stickerUuid: ParcelUuid, stickerUri: Uri, hiResStickerUrl: String) {
        // The work is launched on the IO dispatcher and the call returns at once without waiting
        // for the GIF.
        launchCoroutine(CoroutineDispatcherProvider.IO) { loadHiResGifJob(stickerUuid, stickerUri, hiResStickerUrl) }
    }

    /** Selects the effect [uuid] once the effects and the thumbnails are there. */
    @Suppress("UNCHECKED_CAST")
    fun selectInitialEffectFor(uuid: ParcelUuid) {
        // The cast widens Event<Unit> to Event<*>, which is the type the observer accepts. The
        // warning about it is suppressed above.
        val barrier = selectInitialEffect() as LiveData<Event<*>>
        // observeForever has no lifecycle owner, so the observer stays registered until something
        // removes it. The barrier itself is passed in alongside the view model and the target
        // uuid.
        barrier.observeForever(InitialEffectObserver(barrier, this, uuid))
    }

    private fun selectInitialEffect(): LiveData<Event<Unit>> {
        /**
         * Mediates two source LiveData instances, [effectsLiveData] and [distinctThumbsMeta]:
         *  - stores every value of [effectsLiveData] into [effects]
         *  - stores every value of [distinctThumbsMeta] into [thumbsMeta]
         *  - after each update, regardless of which source fired, emits an [Event] once
         *    [effects] is non-empty and [thumbsMeta] is non-null
         */
        val selectEffectBarrier = object : MediatorLiveData<Event<Unit>>() {
            // Starts empty, so no event can fire before the first effects list arrives.
            private var effects: List<ObjectEffect> = emptyList()
            // Starts null, so no event can fire before the thumbnail metadata arrives.
            private var thumbsMeta: ThumbCollectorThread.ResultVideoThumbsMeta? = null

            init {
                addSource(effectsLiveData) { effects ->
                    this.effects = effects
                    emitIfReady()
                }
                addSource(thumbsMetaLiveDataDistinct) { meta ->
                    thumbsMeta = meta
                    emitIfReady()
                }
            }

            private fun emitIfReady() {
                // Both sources must be ready. For example, effects [a] with null metadata emit
                // nothing, and metadata arriving later then emits. Any further update while both
                // stay ready emits a fresh Event again.
                if (effects.isNotEmpty() && thumbsMeta != null) {
                    value = Event(Unit)
                }
            }
        }
        return selectEffectBarrier
    }

    @SuppressLint("CheckResult")
    private fun updateOrAddCaptionEffect(effect: ObjectEffect.TextEffect) {
        // The caption data is built off the main thread on the Default dispatcher.
        launchCoroutine(Dispatchers.Default) {
            effect
                .run {
                    // Maps the text effect onto caption timing. The end time is start plus
                    // duration, so a start of 2000 ms with 1500 ms duration gives an end of 3500
                    // ms.
                    CaptionsData(
                        uuid = uuid.uuid,
                        startTime = startOnTimelineMs,
                        endTime = startOnTimelineMs + effectDurationMs,
                        text = appearanceParams.text
                    )
                }
                .let { toCaptionEffect(it, effect) }
                .let {
                    // Inserting the converted effect switches back to the main dispatcher, after
                    // toCaptionEffect has produced it.
                    withContext(Dispatchers.Main) {
                        onEffectInserted(it)
                    }
                }
        }
    }
}

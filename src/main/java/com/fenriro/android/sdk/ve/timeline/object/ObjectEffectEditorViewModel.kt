package com.fenriro.android.sdk.ve.timeline.`object`

import android.annotation.SuppressLint
import android.util.Log
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ObjectEffectEditorViewModel : BaseEffectEditorViewModel<ObjectEffect>() {

    init {
        // Each collector runs in its own coroutine because collect suspends until its flow ends,
        // so one coroutine could not serve both flows.
        launchCoroutine {
            captionsProcess.animatedProgressFlow.collect {
                internalAnimatedProgressLiveData.postValue(it)
            }
        }

        launchCoroutine {
            // Fonts are loaded and published before statusFlow.collect, since nothing after
            // collect runs until that flow completes.
            fonts = typefaceProvider.textOnVideoTypefaceResources
            typefacesLiveData.setValue(fonts)

            captionsProcess.statusFlow.collect { state ->
                when (state) {
                    is CaptionsProcess.ProcessState.Init -> {
                        // The mapping runs on Dispatchers.Default, but addAll runs back in the
                        // collecting coroutine's context, so captionEffects is only changed there.
                        captionEffects.addAll(
                            withContext(Dispatchers.Default) {
                                state.effects.map(::toCaptionEffect)
                            }
                        )
                        internalCaptionsLiveData.postValue(captionEffects.map(::toCaptionsPossition))
                    }
                    is CaptionsProcess.ProcessState.Update -> {
                        val msDurationToSecRound = getVideoDurationProvider().roundToSecond(state.activeTimeMs)
                        internalCaptionPreviewPosition.postValue(msDurationToSecRound)
                    }
                    is CaptionsProcess.ProcessState.SelectObjectEffect -> {
                        // singleOrNull yields null when no caption matches or when several do, so
                        // both cases clear the selection.
                        val caption = captionEffects.singleOrNull { state.effectsContentIds.contains(it.id.uuid) }

                        if (caption == null) {
                            clearSelectEffectResources()
                        } else {
                            selectEffectResourcesPublisher.prepareAndPostResult(caption)
                        }
                    }
                    // Clear is matched by equality rather than a type check because it is a single
                    // object.
                    CaptionsProcess.ProcessState.Clear -> {
                        captionEffects.clear()
                        captionEffectRemovedLiveData.postValue(Event(Unit))
                    }
                    is CaptionsProcess.ProcessState.Error -> Log.e(TAG, state.error.toString())
                    else -> {} // ignore removed effect state
                }
            }
        }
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
            private var effects: List<ObjectEffect> = emptyList()
            private var thumbsMeta: ThumbCollectorThread.ResultVideoThumbsMeta? = null

            init {
                addSource(effectsLiveData) { effects ->
                    this.effects = effects
                    emitIfReady()
                }
                addSource(distinctThumbsMeta) { meta ->
                    thumbsMeta = meta
                    emitIfReady()
                }
            }

            private fun emitIfReady() {
                // This fires again on every later update of either source while both conditions
                // still hold.
                if (effects.isNotEmpty() && thumbsMeta != null) {
                    value = Event(Unit)
                }
            }
        }
        return selectEffectBarrier
    }

    @SuppressLint("CheckResult")
    private fun updateOrAddCaptionEffect(effect: ObjectEffect.TextEffect) {
        launchCoroutine(Dispatchers.Default) {
            effect
                .run {
                    CaptionsData(
                        id = uuid.uuid,
                        startMs = startOnTimelineMs,
                        stopMs = startOnTimelineMs + effectDurationMs,
                        text = appearanceParams.text
                    )
                }
                .let(::toCaptionEffect)
                .let {
                    // The caption is built off the main thread, but insertion happens on Main.
                    withContext(Dispatchers.Main) {
                        onEffectInserted(it)
                    }
                }
        }
    }

    @WorkerThread
    override fun onSelectEffect(effectUuid: String) {
        captionsProcess.selectEffect(effectUuid)
    }
}

/*
 * Keeps the editor's list of AR mask effects and tracks which masks are downloading, on top of the
 * base AR handler. Repository results arrive through effectsData and feed two mediators.
 * arMasksData is rebuilt from the latest Success list whenever that list or the set of downloading
 * names changes. effectErrorData merges load errors with download errors. prepareData attaches the
 * observer that hands Success data to the base class's LUT handling, and release detaches it.
 * downloadEffect marks a name as downloading, fetches it on IO, then clears the mark and reports
 * an error or an analytics event.
 */
package com.fenriro.sdk.veui.data

import android.content.Context
import android.net.Uri
import android.webkit.URLUtil
import androidx.core.net.toUri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.data.BaseArEffectHandler
import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EffectProvider
import com.fenriro.sdk.core.ext.sortWithOrder
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.EDITOR_EFFECT_TYPE_ID_MASK
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class EditorAREffectHandler(
    context: Context,
    colorEffectTypeId: Int,
    val maskBeauty: String?,
    private val arEffectsRepository: ArEffectsRepository,
    colorFilterOrderProvider: OrderProvider,
    private val maskOrderProvider: OrderProvider,
    private val colorGenerator: ColorGenerator,
    externalSdkAnalyticsDispatcher: ExternalSdkAnalyticsDispatcher
) : BaseArEffectHandler(
    context,
    colorEffectTypeId,
    colorFilterOrderProvider,
    externalSdkAnalyticsDispatcher
)
{

    companion object {
        private const val EXTERNAL_EVENT_SCREEN_NAME = "editor"
    }
    private val effectsData = arEffectsRepository.observeEffects()
    /**
     * Names of masks being fetched; it stays null until the first download, and downloadingMasks
     * reads null as an empty set.
     */
    private val currentDownloadingEffects = MutableLiveData<Set<String>>()
    val arMasksData: LiveData<List<Effect>>
    private val downloadingError = MutableLiveData<Event<Exception>>()
    val effectErrorData: LiveData<Event<Exception>>

    private val downloadingMasks: Set<String>
        get() = currentDownloadingEffects.value ?: setOf()

    /**
     * Loading and Error states give an empty list here, so toEffects and downloadEffect see no
     * masks until a Success arrives.
     */
    internal val localEffectsData: List<ArEffect>
        get() = (effectsData.value as? EffectsLoadingResult.Success)?.data ?: emptyList()

    init {
        arMasksData = MediatorLiveData<List<Effect>>().apply {
            // Non-Success results are skipped, so the last mask list stays published while a
            // reload is pending or fails.
            addSource(effectsData) { (it as? EffectsLoadingResult.Success)?.data?.also { value = toEffects(it) } }
            // A change in the downloading set re-runs toEffects on the last Success list, so only
            // the isDownloading flags change.
            addSource(currentDownloadingEffects) { value = toEffects(localEffectsData) }
        }

        effectErrorData = MediatorLiveData<Event<Exception>>().apply {
            // Each load error gets its own Event, so observers can consume it once.
            addSource(effectsData) { (it as? EffectsLoadingResult.Error)?.let { value = Event(it.exception) } }
            addSource(downloadingError) { value = it }
        }
    }

    /**
     * This is registered only by prepareData; states other than Success and Error are ignored.
     */
    private val effectsObserver = Observer<EffectsLoadingResult<List<ArEffect>>> {
        when (it) {
            is EffectsLoadingResult.Success -> submitLutsEffects(it.data)
            is EffectsLoadingResult.Error -> postCheckableLuts()
            else -> {}
        }
    }

    // Keeps only AR masks, leaving out the beauty, scanner and background effects
    private fun regularMasks(effects: List<ArEffect>): List<ArEffect> = effects.filter {
        it.typeId == 1001
                && it.name != maskBeauty && it.name != "XYScanner" && it.name != "Background"
    }

    /**
     * Masks are filtered, ordered by name with the order from maskOrderProvider, then mapped to
     * editor Effects.
     */
    internal fun toEffects(effects: List<ArEffect>): List<Effect> = regularMasks(effects).sortWithOrder(
        maskOrderProvider.provide()
    ) {
        it.name
    }.map { arEffect ->
        Effect(
            title = arEffect.name,
            typeId = EDITOR_EFFECT_TYPE_ID_MASK,
            effectUri = arEffect.uri.toUri(),
            provider = object : EffectProvider<MaskDrawable> {
                // Each provide call builds a new MaskDrawable from the effect's URI.
                override fun provide(): MaskDrawable = MaskDrawable(arEffect.uri.toUri())
            },
            previewUri = (if (URLUtil.isNetworkUrl(arEffect.preview)) arEffect.preview?.toUri() else arEffect.preview?.let { File(it).toUri() })
                ?: Uri.EMPTY,
            colorInt = colorGenerator.generateColor(arEffect.name),
            isDownloading = arEffect.name in downloadingMasks
        )
    }

    fun dispatchExternalAnalyticsMaskEvent(eventName: String, maskName: String) {
        dispatchExternalAnalyticsMaskEvent(eventName, maskName, EXTERNAL_EVENT_SCREEN_NAME)
    }

    suspend fun downloadEffect(effectName: String, coroutineScope: CoroutineScope) {
        // A repeated request for a name that is already downloading does nothing.
        if (effectName !in downloadingMasks) {
            // Posting the grown set, for example {"A"} plus "B" giving {"A","B"}, rebuilds
            // arMasksData so "B" shows as downloading.
            currentDownloadingEffects.postValue(downloadingMasks + effectName)
            coroutineScope.launch(CoroutineDispatcherProvider.IO) {
                // The lookup uses the last Success list, which is empty in any other state. A name
                // missing from it ends as an Error result, so it reaches effectErrorData.
                val arEffect = localEffectsData.firstOrNull { it.name == effectName }
                val result = arEffect?.let { arEffectsRepository.getEffectData(it) }
                    ?: EffectsLoadingResult.Error(IllegalArgumentException("Mask with $effectName name is not present in list"))
                // The name is cleared before the outcome is reported, on both success and failure.
                currentDownloadingEffects.postValue(downloadingMasks - effectName)
                when (result) {
                    is EffectsLoadingResult.Error -> {
                        downloadingError.postValue(Event(result.exception))
                    }
                    else -> {
                        // Any non-Error result counts as a finished download and is reported with
                        // the "editor" screen name.
                        dispatchExternalAnalyticsMaskEvent("mask_downloaded", effectName)
                    }
                }
            }
        }
    }

    fun getSortedMasks(selector: (Effect) -> Boolean): List<Effect> =
        arMasksData.value?.sortedByDescending(selector) ?: emptyList()

    suspend fun prepareData() {
        // observeForever has to be called on the main thread. The fetch is started before the
        // observer is attached.
        withContext(Dispatchers.Main.immediate) {
            arEffectsRepository.getEffects()
            effectsData.observeForever(effectsObserver)
        }
    }

    fun release() {
        // observeForever keeps the observer until it is removed, so skipping this keeps LUT
        // updates flowing.
        effectsData.removeObserver(effectsObserver)
    }
}

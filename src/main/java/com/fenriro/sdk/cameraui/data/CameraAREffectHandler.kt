/*
 * Manages the camera's AR mask, colour-filter (LUT) and beauty effects and publishes their state
 * as LiveData for the UI. Effects come from the repository: prepareData starts observing and
 * loading them, effectsObserver splits each successful result into LUTs and a sorted mask list,
 * and release stops observing. Apply, cancel, toggle and download calls all update the shared
 * lastMaskEffect and then drive the SDK player obtained from sdkManagerProvider. Mask changes
 * republish the checkable list through postCheckableMasks, using lastMaskEffect and
 * downloadingData.
 */
package com.fenriro.sdk.cameraui.data

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.annotation.ColorInt
import androidx.annotation.WorkerThread
import androidx.core.net.toUri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.OnEffectActivatedListener
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.data.BaseArEffectHandler
import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.core.domain.DefaultActionDataProvider
import com.fenriro.sdk.core.domain.EffectPlayerActionDataManager
import com.fenriro.sdk.core.domain.EffectPlayerActionDataProvider
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.sortWithOrder
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.ui.Event
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.fenriro.android.sdk.camera.SdkManagerProvider

class CameraAREffectHandler(
    context: Context,
    private val sdkManagerProvider: SdkManagerProvider,
    val maskEffectsAssetsPath: String?,
    private val arEffectsRepository: ArEffectsRepository,
    private val ioDispatcher: CoroutineDispatcher,
    colorFilterOrderProvider: OrderProvider,
    private val maskOrderProvider: OrderProvider,
    private val effectPlayerActionDataManager: EffectPlayerActionDataManager,
    externalSdkAnalyticsDispatcher: ExternalSdkAnalyticsDispatcher
) : BaseArEffectHandler(
    context,
    1000,
    colorFilterOrderProvider,
    externalSdkAnalyticsDispatcher
) {

    /**
     * Checkable mask list for the UI, rebuilt by postCheckableMasks from arMasks, the current
     * selection and the names still downloading.
     */
    val checkableArMasksData: MutableLiveData<List<CheckableArEffect>> = MutableLiveData()

    val maskEffectAppliedData: MutableLiveData<Boolean> = MutableLiveData()

    val effectErrorData: MutableLiveData<Event<Exception>> = MutableLiveData()

    val beautificationEffectAppliedData: MutableLiveData<Event<Boolean>> = MutableLiveData()

    /**
     * Starts as Event(false), so before any mask is applied the UI sees text input as unsupported.
     */
    val maskSupportTextData: MutableLiveData<Event<Boolean>> = MutableLiveData(Event(false))

    val effectActionProvider: MutableLiveData<EffectPlayerActionDataProvider> = MutableLiveData()

    /**
     * The mask named "Beauty" from the latest successful load. It is kept out of arMasks and is
     * loaded only through applyBeautyEffect.
     */
    private var beautyMaskEffect: ArEffect? = null

    /**
     * Placeholder for "no mask". It is always the first entry of arMasks, and comparing against it
     * is how the code tells whether a real mask is applied.
     */
    private val normalMaskEffect by lazy {
        ArEffect(typeId = 1001)
    }

    private val arMasks: MutableList<ArEffect> = mutableListOf()

    private val effectsData: LiveData<EffectsLoadingResult<List<ArEffect>>>
        get() = arEffectsRepository.observeEffects()

    /**
     * Names of masks whose download is in progress. It blocks duplicate downloads of the same name
     * and is shown as a loading state in the checkable list.
     */
    private val downloadingData: MutableList<String> = mutableListOf()

    /**
     * The selected mask, shared by the apply, cancel, toggle and text methods. It equals
     * normalMaskEffect when no mask is applied.
     */
    private var lastMaskEffect: ArEffect = normalMaskEffect

    private val effectActivatedListener by lazy(LazyThreadSafetyMode.NONE) {
        object : OnEffectActivatedListener {
            /**
             * Runs off the main thread, which is why it uses postValue. An empty path skips
             * building an action provider, but the beauty intensity is still reapplied whenever
             * beauty is shown.
             */
            @WorkerThread
            override fun onEffectActivated(path: String) {
                if (path.isNotEmpty()) {
                    effectActionProvider.postValue(buildActionProvider(path))
                }
                beautificationEffectAppliedData.value?.let {
                    if (it.peekContent()) {
                        restoreBeautyIntensity()
                    }
                }
            }
        }
    }

    /**
     * Success feeds both the LUT list and the mask list. Error posts the exception and republishes
     * the unchanged mask list. Any other result is ignored.
     */
    private val effectsObserver =
        Observer<EffectsLoadingResult<List<ArEffect>>> { result ->
            when (result) {
                is EffectsLoadingResult.Success -> {
                    submitLutsEffects(result.data)
                    submitMasksEffects(result.data)
                }

                is EffectsLoadingResult.Error -> {
                    effectErrorData.postValue(Event(result.exception))
                    postCheckableMasks()
                }
                else -> {
                }
            }
        }

    private fun ArEffect.isBackgroundMask(): Boolean =
        name == "Background"

    /**
     * Non-background masks always pass. A "Background" mask passes only when the current license
     * supports background separation.
     */
    private fun ArEffect.isNotProhibitedBackgroundMask(): Boolean =
        !isBackgroundMask() || FenriroLicenseManager.getLicense().supportsBgSeparation

    /**
     * Example: given masks Beauty, Background and Cat, all with typeId 1001, and a license without
     * background separation, only Cat is kept.
     */
    private fun List<ArEffect>.regularMasks(): List<ArEffect> {
        return filter {
            it.typeId == 1001 && it.name != "Beauty" && it.isNotProhibitedBackgroundMask()
        }
    }

    /**
     * Rebuilds arMasks from scratch on each load: normalMaskEffect comes first, then the regular
     * masks in the provider's order.
     */
    private fun submitMasksEffects(data: List<ArEffect>) {
        beautyMaskEffect = data.firstOrNull { it.name == "Beauty" }
        arMasks.clear()
        arMasks.add(normalMaskEffect)
        arMasks.addAll(data.regularMasks().sortWithOrder(maskOrderProvider.provide()) { it.name })
        postCheckableMasks()
    }

    private fun buildActionProvider(path: String): EffectPlayerActionDataProvider {
        val arEffectInfo = sdkManagerProvider.provide().effectManager().getArEffectInfo(path)
        return effectPlayerActionDataManager.createProvider(arEffectInfo)
    }

    /**
     * Disable current beautification effect if it was applied
     */
    private fun disableBeautification() {
        // LiveData setValue is used here, so this must run on the main thread.
        if (beautificationEffectAppliedData.value?.peekContent() == true) {
            beautificationEffectAppliedData.value = Event(false)
        }
    }

    private fun postCheckableMasks() {
        checkableArMasksData.postValue(
            mapToCheckableList(arMasks, lastMaskEffect, normalMaskEffect, downloadingData)
        )
    }

    /**
     * lastMaskEffect is set first so that the later check reflects the outcome. On an empty URI or
     * an unavailable effect, cancelMask resets lastMaskEffect to normalMaskEffect, so false is
     * posted.
     */
    fun applyMaskEffect(effect: ArEffect) {
        lastMaskEffect = effect
        val uri = effect.uri.toUri()
        if (uri == Uri.EMPTY) {
            cancelMask()
        } else {
            if (effectPlayerActionDataManager.isEffectAvailable(effect)) {
                sdkManagerProvider.provide().loadEffect(effect.uri, effectActivatedListener)
                handleTextOnMask(effect)
            } else {
                cancelMask()
                Log.w(
                    "BaseArEffectHandler",
                    "Feature ${effect.name} is not allowed in your plan. Please contact Examplesoft sales manager"
                )
            }
        }
        maskEffectAppliedData.postValue(lastMaskEffect != normalMaskEffect)
    }

    private fun handleTextOnMask(arEffect: ArEffect) {
        val effectPlayer = sdkManagerProvider.provide()
        // The result is posted as an event. When text is supported, the mask's text is cleared so
        // each newly applied effect starts blank.
        val isEffectSupportText = effectPlayer.isTextSupported(arEffect.uri.toUri())
        maskSupportTextData.postValue(Event(isEffectSupportText))
        if (isEffectSupportText) {
            // start the newly applied effect with empty text
            resetMaskText()
        }
    }

    /**
     * Always targets the URI of lastMaskEffect, so this is only meaningful after a mask has been
     * applied.
     */
    fun applyTextToEffect(text: String, @ColorInt color: Int) {
        val effectPlayer = sdkManagerProvider.provide()
        effectPlayer.setEffectText(lastMaskEffect.uri.toUri(), text, color)
    }

    private fun resetMaskText() {
        applyTextToEffect("", 0)
    }

    fun applyLutEffectIntensity(intensity: Float) {
        sdkManagerProvider.provide().setLutIntensity(intensity)
    }

    /**
     * Both null and "" clear the LUT and also reset the base class's record of the last LUT.
     */
    fun applyLutEffect(effectPath: String?) {
        if (effectPath.isNullOrEmpty()) {
            cancelLutEffect()
        } else {
            sdkManagerProvider.provide().setLutEffect(effectPath)
        }
    }

    fun cancelLutEffect() {
        sdkManagerProvider.provide().setLutEffect(null)
        resetLastLutEffect()
    }

    /**
     * The value is stored so that restoreBeautyIntensity can reapply it after another effect has
     * been activated.
     */
    fun applyBeautyIntensity(beautyIntensity: Float) {
        sdkManagerProvider.provide().setBeautyIntensity(beautyIntensity)
        this.beautyIntensity = beautyIntensity
    }

    /**
     * Does nothing if the assets path is null or blank, or if no "Beauty" mask has been loaded
     * yet. lastMaskEffect is left unchanged.
     */
    fun applyBeautyEffect() {
        if (maskEffectsAssetsPath?.isNotBlank() == true) {
            beautyMaskEffect?.also {
                sdkManagerProvider.provide().loadEffect(it.uri, effectActivatedListener)
            }
        }
    }

    fun dispatchExternalAnalyticsMaskEvent(
        eventName: String,
        maskName: String
    ) {
        dispatchExternalAnalyticsMaskEvent(eventName, maskName, EXTERNAL_EVENT_SCREEN_NAME)
    }

    /**
     * Downloads are deduplicated by mask name. The name is posted as downloading before the
     * coroutine starts and is removed once any result arrives.
     */
    fun downloadEffect(checkableArEffect: CheckableArEffect, coroutineScope: CoroutineScope) {
        if (!downloadingData.contains(checkableArEffect.arEffect.name)) {
            downloadingData.add(checkableArEffect.arEffect.name)
            postCheckableMasks()
            coroutineScope.launch {
                val result = arEffectsRepository.getEffectData(checkableArEffect.arEffect)
                downloadingData.remove(checkableArEffect.arEffect.name)
                when (result) {
                    is EffectsLoadingResult.Success -> {
                        dispatchExternalAnalyticsMaskEvent(
                            "mask_downloaded",
                            checkableArEffect.arEffect.name,
                            EXTERNAL_EVENT_SCREEN_NAME
                        )
                        // The downloaded mask is applied only if it is still the selected mask,
                        // compared by name. This means a selection made during the download wins
                        // over the finished download.
                        if (lastMaskEffect.name == checkableArEffect.arEffect.name) {
                            disableBeautification()
                            dispatchExternalAnalyticsMaskEvent(
                                "mask_applied",
                                checkableArEffect.arEffect.name,
                                EXTERNAL_EVENT_SCREEN_NAME
                            )
                            applyMaskEffect(result.data)
                        }
                    }
                    is EffectsLoadingResult.Error -> {
                        // Republishing the list refreshes the downloading state for this name,
                        // since the name has already been removed from downloadingData.
                        effectErrorData.postValue(Event(result.exception))
                        postCheckableMasks()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    fun cancelMask() {
        lastMaskEffect = normalMaskEffect
        // Clears the action controls by publishing a default provider with an empty ArEffectInfo
        // before the player unloads the effect.
        effectActionProvider.postValue(
            DefaultActionDataProvider(
                effectInfo = ArEffectInfo()
            )
        )
        sdkManagerProvider.provide().unloadEffect()
        maskEffectAppliedData.postValue(false)
        maskSupportTextData.postValue(Event(false))
        postCheckableMasks()
    }

    fun cancelBeautyEffect() {
        // A regular mask is left in place. The cancel happens only when the current selection is
        // the beauty mask or no mask.
        if (lastMaskEffect == beautyMaskEffect || lastMaskEffect == normalMaskEffect) {
            cancelMask()
        }
    }

    suspend fun invokeEffectPlayerMethod(actionDataList: List<String>) {
        // The actions are sent to the effect manager one by one, in list order, on ioDispatcher.
        withContext(ioDispatcher) {
            actionDataList.forEach {
                sdkManagerProvider.provide().effectManager().invokeAction(it)
            }
        }
    }

    val canApplyAReffects: Boolean
        get() = sdkManagerProvider.provide().canApplyEffects()

    val isBeautySupportsIntensity: Boolean
        get() {
            // Returns false when the assets path is null or blank or when no beauty mask is
            // loaded. Otherwise it parses the beauty effect's config on each call.
            return (maskEffectsAssetsPath?.isNotBlank() == true) && beautyMaskEffect?.let {
                EffectConfigParser().isEffectSupportsIntensity(it.uri)
            } == true
        }

    val isMaskApplied: Boolean
        get() = lastMaskEffect != normalMaskEffect

    /**
     * Set by toggleBeautyEffect and read by restoreBeautyState to decide whether beauty should
     * come back after a mask is removed.
     */
    var beautyAppliedBeforeMask: Boolean = false

    private var beautyIntensity: Float = 0f

    fun restoreBeautyIntensity() {
        sdkManagerProvider.provide().setBeautyIntensity(beautyIntensity)
    }

    fun setLastMaskEffect(checkableEffect: CheckableArEffect) {
        lastMaskEffect = checkableEffect.arEffect
    }

    fun toggleLastMaskEffect(checkableEffect: CheckableArEffect) {
        // cache mask name before new selection will be applied
        val currentMaskName = lastMaskEffect.name
        // The incoming checked flag is the state before the tap. An unchecked mask becomes
        // selected and beauty is turned off; a checked mask is deselected and beauty may be
        // restored.
        if (checkableEffect.checked.not()) {
            lastMaskEffect = checkableEffect.arEffect
            // also drop beautification effect
            disableBeautification()
        } else {
            lastMaskEffect = normalMaskEffect
            restoreBeautyState()
        }
        // The previous mask's name is captured before the reassignment above. A mask-cancel
        // analytics event is sent only when that name is non-empty and the tapped effect has an
        // empty URI.
        if (currentMaskName.isNotEmpty()) {
            val uri = checkableEffect.arEffect.uri.toUri()
            if (uri == Uri.EMPTY) {
                // if we remove previous mask we should schedule beauty effect if
                // it was applied before
                dispatchExternalAnalyticsMaskEvent("mask_canceled", currentMaskName, EXTERNAL_EVENT_SCREEN_NAME)
                restoreBeautyState()
            }
        }
        postCheckableMasks()
    }

    /**
     * Restore beautification effect if it was applied before mask
     */
    fun restoreBeautyState() {
        // This flips the beauty state through toggleBeautyEffect rather than setting it directly.
        if (beautyAppliedBeforeMask) {
            toggleBeautyEffect()
        }
    }

    /**
     * Inverts beauty effect availability
     *
     * @return return true if beauty effect is shown
     */
    fun toggleBeautyEffect(): Boolean {
        // The new state is the inverse of the current event content. A missing value counts as not
        // shown, so the first call turns beauty on.
        val isBeautyShown = beautificationEffectAppliedData.value?.peekContent() != true
        setBeautyEffect(isBeautyShown)
        beautyAppliedBeforeMask = isBeautyShown
        return isBeautyShown
    }

    /**
     * Enable/disable beauty effect
     *
     * @param shown boolean value indicates -  show beauty or hide
     */
    fun setBeautyEffect(shown: Boolean) {
        // Showing or hiding beauty always drops the current mask selection. setValue is used, so
        // this must run on the main thread.
        lastMaskEffect = normalMaskEffect
        beautificationEffectAppliedData.value = Event(shown)
        maskEffectAppliedData.value = false
        postCheckableMasks()
    }

    /**
     * Example: masks N (normal), X and Y, provider order [A, B], and a selector true only for Y.
     * The result is [N's name, A, B, Y, X]. Predefined names are included even when no such mask
     * exists, and the stable sort keeps the remaining masks in their original relative order.
     */
    fun getSortedMasksNames(selector: (CheckableArEffect) -> Boolean): List<String> {
        val maskList = checkableArMasksData.value ?: return emptyList()
        val result = mutableListOf<String>()
        val predefinedNames = mutableListOf<String>().apply {
            add(normalMaskEffect.name)
        }
        predefinedNames.addAll(maskOrderProvider.provide())
        result.addAll(predefinedNames)
        val maskListSortedByBeauty = maskList
            .filter { !predefinedNames.contains(it.arEffect.name) }
            .sortedByDescending { selector.invoke(it) }
        result.addAll(maskListSortedByBeauty.map { it.arEffect.name })

        return result
    }

    final fun prepareData(coroutineScope: CoroutineScope) {
        prepare()
        // observeForever keeps the observer attached until release is called, so each prepareData
        // needs a matching release.
        effectsData.observeForever(effectsObserver)
        coroutineScope.launch {
            // The loaded effects are not used here. They arrive through effectsObserver via the
            // LiveData the repository exposes.
            arEffectsRepository.getEffects()
        }
    }

    final fun release() {
        effectsData.removeObserver(effectsObserver)
        effectPlayerActionDataManager.release()
    }

    companion object {
        /**
         * Screen name attached to every mask analytics event sent from this class.
         */
        private const val EXTERNAL_EVENT_SCREEN_NAME = "camera"
    }
}

/*
 * Keeps the color filter (LUT) effect list and the applied effect, and publishes them through
 * LiveData as checkable items plus an applied flag. Submitting, toggling and resetting change the
 * state and then post it. setLastLutEffect and prepare only change the state, so observers see
 * that change after the next postCheckableLuts. It also forwards mask usage events to the external
 * analytics dispatcher.
 */
package com.fenriro.sdk.core.data

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.analytics.EffectUsageExternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.sortWithOrder

/**
 * Common logic for working with colors filters.
 */
open class BaseArEffectHandler(
    val context: Context,
    val lutEffectTypeId: Int,
    val colorFilterOrderProvider: OrderProvider,
    private val externalSdkAnalyticsDispatcher: ExternalSdkAnalyticsDispatcher
) {
    /**
     * The reset LUT effect
     */
    val normalLutEffect by lazy { ArEffect(typeId = lutEffectTypeId) }

    /**
     * Last applied LUT effect.
     */
    var lastLutEffect: ArEffect = normalLutEffect
        private set

    /**
     * Color filters list
     */
    val luts = mutableListOf<ArEffect>()

    val checkableLutsData = MutableLiveData<List<CheckableArEffect>>()

    val lutEffectAppliedData = MutableLiveData<Boolean>()

    fun isLutEffectApplied(): Boolean = lastLutEffect != normalLutEffect

    fun resetLastLutEffect() {
        lastLutEffect = normalLutEffect
        postCheckableLuts()
    }

    fun dispatchExternalAnalyticsMaskEvent(eventName: String, maskName: String, screen: String) {
        externalSdkAnalyticsDispatcher.dispatch(
            EffectUsageExternalAnalyticsEvent(
                eventName,
                maskName,
                screen
            )
        )
    }

    fun prepare() {
        lastLutEffect = normalLutEffect
    }

    fun submitLutsEffects(effectsList: List<ArEffect>) {
        luts.clear()

        // The reset effect always sits first, ahead of the filtered and ordered entries.
        luts += normalLutEffect
        luts += effectsList
            .filter { it.typeId == lutEffectTypeId }
            .sortWithOrder(colorFilterOrderProvider.provide()) { it.name }
            .map {
                // Capitalize the first letter of the name
                val runtimeName = with(it.name) {
                    // Title-cases the first character, so "vivid" becomes "Vivid", and an empty
                    // name stays empty.
                    if (isNotEmpty()) first().titlecase() + substring(startIndex = 1)
                    else this
                }

                // The stored entries are copies, so lastLutEffect is shown as checked only if it
                // equals one of them.
                it.copy(
                    name = runtimeName
                )
            }

        postCheckableLuts()
    }

    fun setLastLutEffect(checkableEffect: CheckableArEffect) {
        lastLutEffect = checkableEffect.arEffect
    }

    fun toggleLastLutEffect(checkableEffect: CheckableArEffect) {
        // Tapping the checked effect turns filtering off by falling back to the reset effect, and
        // tapping any other effect applies it.
        lastLutEffect = if (!checkableEffect.checked) {
            checkableEffect.arEffect
        } else {
            normalLutEffect
        }
        postCheckableLuts()
    }

    fun postCheckableLuts() {
        // postValue allows calls from any thread, and observers get the values later on the main
        // thread.
        checkableLutsData.postValue(
            mapToCheckableList(
                luts,
                lastLutEffect,
                normalLutEffect
            )
        )
        lutEffectAppliedData.postValue(lastLutEffect != normalLutEffect)
    }

    fun mapToCheckableList(
        list: List<ArEffect>,
        last: ArEffect?,
        uncheckableEffect: ArEffect,
        downloadingEffects: List<String>? = null
    ): List<CheckableArEffect> =
        list.map {
            // The flags are, in order: equality with last, equality with the uncheckable effect,
            // and whether the name is in downloadingEffects, which is false when that list is
            // null.
            CheckableArEffect(
                it,
                it == last,
                it == uncheckableEffect,
                downloadingEffects?.contains(it.name) ?: false
            )
        }

    companion object {
        const val TAG = "BaseArEffectHandler"
    }
}

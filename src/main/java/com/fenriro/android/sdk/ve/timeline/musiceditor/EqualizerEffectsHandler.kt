/*
 * Builds the rows of the equalizer picker and holds them in one LiveData. The first list is built
 * at construction with nothing picked, so "None" starts out checked. Each selection builds the
 * whole list again, marking exactly the row whose filter graph matches. Both public setters do the
 * same work. The screen observes the result through getTimelineActions.
 */
package com.fenriro.android.sdk.ve.timeline.musiceditor

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.android.sdk.ve.timeline.R
import com.fenriro.android.sdk.ve.timeline.equalizer.EqualizerEffectId
import com.fenriro.android.sdk.ve.timeline.equalizer.EqualizerEffectItem
import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.effects.ve.VideoEffectProvider

/**
 * The equalizers the licence allows, as the rows of the equalizer sheet: "None" first, then each
 * equalizer; the one the selected track uses is checked.
 */
class EqualizerEffectsHandler(
    private val context: Context,
    private val list: List<VideoEffectProvider<EqualizerEffect>>,
    @DrawableRes private val equalizerNotSelectedBg: Int
) {
    /**
     * Starts with a null graph, so "None" is checked until an equalizer is selected.
     */
    private val items = MutableLiveData<List<EqualizerEffectItem>>(build(null))

    /**
     * The rows are exposed read-only; only this class replaces them.
     */
    fun getTimelineActions(): LiveData<List<EqualizerEffectItem>> = items

    /** Checks the row of [effect], or "None" for null. */
    fun selectEqualizer(effect: EqualizerEffect?) {
        // Assigning value requires the main thread.
        items.value = build(effect?.filterGraph)
    }

    /** The selected track changed: its equalizer is the checked row. */
    fun setCurrentEqualizer(effect: EqualizerEffect?) = selectEqualizer(effect)

    /**
     * Returns "None" first, then one row per provider, in the order of list.
     */
    private fun build(checkedGraph: String?): List<EqualizerEffectItem> {
        // "None" is checked only for a null graph. It shows the given background colour resource
        // instead of an icon.
        val none = EqualizerEffectItem(
            EqualizerEffectId.None,
            CheckableEffect(
                Effect(title = context.getString(R.string.equalizer_effect_none), typeId = 0, colorRes = equalizerNotSelectedBg),
                checked = checkedGraph == null,
                uncheckable = true
            )
        )
        // provider.provide() is called again on every build. A row is checked when its graph
        // equals checkedGraph, so a graph that no provider has leaves no row checked.
        return listOf(none) + list.map { provider ->
            val graph = provider.provide().filterGraph
            // The preview is an android.resource URI that points at the provider's icon resource
            // inside this app's package.
            EqualizerEffectItem(
                EqualizerEffectId.Filter(graph),
                CheckableEffect(
                    Effect(
                        title = context.getString(provider.nameRes),
                        typeId = 0,
                        path = provider.id,
                        previewUri = Uri.parse(
                            "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/${provider.iconRes}"
                        ),
                        provider = provider
                    ),
                    checked = graph == checkedGraph,
                    uncheckable = false
                )
            )
        }
    }
}

/*
 * Keeps the editor's in-memory effects state: timed speed and visual effects in a shared Effects
 * holder, music effects in a private list, and two volume values. Add, remove, update and reset
 * calls mutate that state and then notify the registered listeners with the live objects. Speed
 * changes run recalculateMusicEffects, which rebuilds the music list against the speed stack and
 * fires music listeners too. prepare seeds the volumes and the auto-cut flag from the session
 * parameters file.
 */
package com.fenriro.sdk.veui.domain

import android.os.ParcelUuid
import androidx.annotation.FloatRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.recalculateEffect
import java.util.Stack
import java.util.UUID

class VideoEditorEffectsRepository(
    private val sessionHelper: EditorSessionHelper
) : EffectsRepository {

    /**
     * Backed by insertion-ordered sets, so a given lambda instance is registered once and
     * listeners run in registration order; removal needs that same instance.
     */
    private val effectsCallbacks: MutableSet<(Effects) -> Unit> = mutableSetOf()
    private val musicEffectsCallbacks: MutableSet<(List<MusicEffect>) -> Unit> = mutableSetOf()
    override val effects: Effects = Effects()

    private val internalMusicEffects: MutableList<MusicEffect> = mutableListOf()

    /**
     * -1 means "not set yet"; prepare only loads a value from the session file while it is still
     * -1.
     */
    private var originalVolume = -1.0f

    private var additionalVolume = -1.0f

    /**
     * The getter returns the mutable backing list itself, so listeners and callers see later
     * changes. The setter copies the elements in, so a value that is not the backing list itself
     * keeps its contents.
     */
    override var musicEffects: List<MusicEffect>
        get() = internalMusicEffects
        set(value) {
            internalMusicEffects.clear()
            internalMusicEffects.addAll(value)
            musicEffectsCallbacks.invoke(internalMusicEffects)
        }

    override var isAutoCutFlagUserForClosedCaptionsProcessing: Boolean = false

    /**
     * The getter range starts at -1 to allow the unset marker; set values are expected in 0..1.
     */
    @get:FloatRange(from = -1.0, to = 1.0)
    override var additionalAudioVolume: Float
        get() = additionalVolume
        set(@FloatRange(from = 0.0, to = 1.0) value) {
            additionalVolume = value
        }

    @get:FloatRange(from = -1.0, to = 1.0)
    override var originalVideoVolume: Float
        get() = originalVolume
        set(@FloatRange(from = 0.0, to = 1.0) value) {
            originalVolume = value
        }

    /**
     * Any music effect that is not an EditorMusicEffect is dropped here. Assigning through the
     * musicEffects setter also notifies the music listeners.
     */
    private fun recalculateMusicEffects() {
        val editorEffects = musicEffects.filterIsInstance<EditorMusicEffect>()
        val recalculatedEffects = editorEffects.map {
            it.recalculateEffect(effects.speedStack)
        }
        musicEffects = recalculatedEffects
    }

    /**
     * Builds a new stack in the source's iteration order and leaves the source untouched.
     */
    private fun extractEffectsByType(
        from: Stack<out TypedTimedEffect<*>>,
        type: Int
    ): Stack<TypedTimedEffect<*>> {
        val result = Stack<TypedTimedEffect<*>>()
        from.forEach { effect ->
            if (effect.drawable.type == type) {
                result.push(effect)
            }
        }
        return result
    }

    /**
     * Lets a listener set be called like a function, so each listener receives the same Effects
     * instance.
     */
    private operator fun Set<(Effects) -> Unit>.invoke(effects: Effects) {
        forEach { listener -> listener.invoke(effects) }
    }

    private operator fun Set<(List<MusicEffect>) -> Unit>.invoke(effects: List<MusicEffect>) {
        forEach { listener -> listener.invoke(effects) }
    }

    override fun addEffectsCallback(callback: (Effects) -> Unit) {
        effectsCallbacks.add(callback)
    }

    override fun removeEffectsCallback(callback: (Effects) -> Unit) {
        effectsCallbacks.remove(callback)
    }

    override fun addMusicEffectsCallback(callback: (List<MusicEffect>) -> Unit) {
        musicEffectsCallbacks.add(callback)
    }

    override fun removeMusicEffectsCallback(callback: (List<MusicEffect>) -> Unit) {
        musicEffectsCallbacks.remove(callback)
    }

    override fun findEffect(uuid: UUID): TypedTimedEffect<*>? {
        return effects.getEffect(uuid)
    }

    override fun containsCaptionsEffect(): Boolean {
        return effects.visualStack.any { it.drawable.type == 10 }
    }

    /**
     * An effect whose drawable type is 0 first calls effects.removeLut before it is pushed.
     * Effects that are neither speed nor visual are not stored, yet listeners still fire.
     */
    override fun addEffect(effect: TypedTimedEffect<*>) {
        if (effect.drawable.type == 0) {
            effects.removeLut()
        }
        when (effect) {
            is SpeedTimedEffect -> {
                effects.speedStack.push(effect)
                recalculateMusicEffects()
            }
            is VisualTimedEffect -> effects.visualStack.push(effect)
        }
        effectsCallbacks.invoke(effects)
    }

    /**
     * Unlike addEffect, this never calls removeLut. Music is recalculated at most once for the
     * whole batch, and listeners fire once even for an empty list.
     */
    override fun addEffects(effects: List<TypedTimedEffect<*>>) {
        effects.forEach { effect ->
            when (effect) {
                is SpeedTimedEffect -> this.effects.speedStack.push(effect)
                is VisualTimedEffect -> this.effects.visualStack.push(effect)
            }
        }
        if (effects.isNotEmpty() && effects.any { it is SpeedTimedEffect }) {
            recalculateMusicEffects()
        }
        effectsCallbacks.invoke(this.effects)
    }

    /**
     * Replaces the whole auto-cut stack without notifying effects listeners; clearAutoCutEffects
     * behaves the same way.
     */
    override fun addAutoCutEffects(autocutEffects: List<VisualTimedEffect>) {
        effects.autocutStack.clear()
        effects.autocutStack.addAll(autocutEffects)
    }

    override fun clearAutoCutEffects() {
        effects.autocutStack.clear()
    }

    override fun containsMaskEffect(): Boolean {
        return effects.visualStack.any { it.drawable.type == 4 }
    }

    override fun containsStickerEffect(): Boolean {
        return effects.visualStack.any { it.drawable.type == 2 }
    }

    override fun containsVisualEffect(): Boolean {
        return effects.visualStack.any { it.drawable.type == 1 }
    }

    override fun containsTextEffect(): Boolean {
        return effects.visualStack.any { it.drawable.type == 7 }
    }

    override fun containsEditorEffects(): Boolean {
        return super.containsEditorEffects()
    }

    override fun containsTimeEffect(): Boolean {
        return effects.speedStack.isNotEmpty()
    }

    override fun containsBlurEffect(): Boolean {
        return effects.visualStack.any { it.drawable.type == 6 }
    }

    override fun containsColorEffect(): Boolean {
        return effects.visualStack.any { it.drawable.type == 0 }
    }

    override fun containsAutoCutEffects(): Boolean {
        return effects.autocutStack.isNotEmpty()
    }

    /**
     * True when any visual effect has one of the four types that objectEffects collects.
     */
    override fun containsObjectEffect(): Boolean {
        val effectsStack = effects.visualStack
        return effectsStack.any { entry ->
            val effectType = entry.drawable.type
            effectType == 7 || effectType == 2 || effectType == 6 || effectType == 10
        }
    }

    override fun timeEffects(): Stack<TypedTimedEffect<*>> {
        return extractEffectsByType(effects.speedStack, 3)
    }

    override fun visualEffects(): Stack<TypedTimedEffect<*>> {
        return extractEffectsByType(effects.visualStack, 1)
    }

    override fun maskEffects(): Stack<TypedTimedEffect<*>> {
        return extractEffectsByType(effects.visualStack, 4)
    }

    /**
     * The result is grouped by type in the order 7, 2, 6, 10 rather than in stack order. For
     * example, a stack of [2, 7] comes back as [7, 2].
     */
    override fun objectEffects(): Stack<TypedTimedEffect<*>> {
        val re: Stack<TypedTimedEffect<*>> = Stack()
        re.addAll(extractEffectsByType(effects.visualStack, 7))
        re.addAll(extractEffectsByType(effects.visualStack, 2))
        re.addAll(extractEffectsByType(effects.visualStack, 6))
        re.addAll(extractEffectsByType(effects.visualStack, 10))
        return re
    }

    /**
     * Upsert by uuid: a matching entry is replaced in place, keeping its position, and otherwise
     * the effect is appended. Listeners are notified in both cases.
     */
    override fun addMusicEffect(effect: MusicEffect) {
        val existingIndex = internalMusicEffects.indexOfFirst { it.uuid == effect.uuid }
        if (existingIndex >= 0) {
            internalMusicEffects[existingIndex] = effect
        } else {
            internalMusicEffects.add(effect)
        }
        musicEffectsCallbacks.invoke(internalMusicEffects)
    }

    /**
     * Removes every entry with this uuid, and notifies only when at least one was removed.
     */
    override fun removeMusicEffect(uuid: ParcelUuid): Boolean {
        val re = internalMusicEffects.removeAll { it.uuid == uuid }
        if (re) {
            musicEffectsCallbacks.invoke(internalMusicEffects)
        }
        return re
    }

    override fun removeEffect(uuid: UUID): Boolean {
        // Looked up before removal, because afterwards the effect can no longer be found to check
        // whether it was a speed effect.
        val effect = effects.getEffect(uuid)
        val re = effects.removeEffect(uuid)
        if (re) {
            if (effect is SpeedTimedEffect) {
                recalculateMusicEffects()
            }
            effectsCallbacks.invoke(effects)
        }
        return re
    }

    override fun removeLut(): Boolean {
        val re = effects.removeLut()
        if (re) {
            effectsCallbacks.invoke(effects)
        }
        return re
    }

    override fun updateEffect(effect: TypedTimedEffect<*>): Boolean {
        // Removes the stored version of the effect before the updated one is added
        val re = effects.visualStack.removeAll { it.provideUuid() == effect.provideUuid() } || effects.speedStack.removeAll { it.provideUuid() == effect.provideUuid() }
        if (re) {
            // Re-adding goes through addEffect, so the LUT check, the music recalculation and the
            // listener notification all apply to the updated effect.
            addEffect(effect)
        }
        return re
    }

    /**
     * The setter notifies music listeners with the empty list before effects listeners run.
     * Volumes are left as they are.
     */
    override fun resetEffects() {
        effects.clear()
        musicEffects = emptyList()
        effectsCallbacks.invoke(effects)
    }

    /**
     * Restoring the unset marker makes the next prepare reload both volumes from the session file.
     */
    override fun resetVolumes() {
        originalVolume = -1.0f
        additionalVolume = -1.0f
    }

    /**
     * Only volumes and the auto-cut flag come from the file; the effect stacks are not filled
     * here.
     */
    override fun prepare() {
        val editorEffects = SessionJsonSerializer.deserializeEditorEffects(sessionHelper.sessionParamsFile)
        if (originalVolume == -1f) {
            originalVideoVolume = editorEffects.videoVolume
        }
        if (additionalVolume == -1f) {
            additionalAudioVolume = editorEffects.additionalSourceVolume
        }
        isAutoCutFlagUserForClosedCaptionsProcessing = editorEffects.autoCutEffects.effects.isNotEmpty()
    }

    override fun videoVolumeHasChanged(): Boolean {
        return originalVideoVolume != 1f || additionalAudioVolume != 1f
    }
}

package com.fenriro.sdk.ve.effects

import android.os.Parcel
import android.os.Parcelable

import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable

import java.util.Stack
import java.util.UUID

/**
 * Used to set and edit [EffectDrawable]s.
 * Effects are primitives that will be applied to the video at a certain time.
 */
data class Effects(
    val visualStack: Stack<VisualTimedEffect> = Stack(),
    val speedStack: Stack<SpeedTimedEffect> = Stack(),
    val autocutStack: Stack<VisualTimedEffect> = Stack()
): Parcelable {
    /**
     * Drawables of any other type are skipped. autocutStack is never filled here.
     */
    fun put(effects: List<TypedTimedEffect<*>>) {
        for (effect in effects) {
            when (effect.drawable) {
                is VisualEffectDrawable -> visualStack.push(effect as VisualTimedEffect)
                is SpeedEffectDrawable -> speedStack.push(effect as SpeedTimedEffect)
            }
        }
    }
    
    override fun describeContents() = 0
    
    /**
     * The write order (visual, speed, autocut) must match the read order in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeSerializable(visualStack)
        out.writeSerializable(speedStack)
        out.writeSerializable(autocutStack)
    }
    
    /**
     * Clears the visual and speed effects
     */
    fun clear() {
        // autocutStack is left as it is.
        visualStack.clear()
        speedStack.clear()
    }
    
    /**
     * Returns new [Effects]
     * which contains all effects of the current
     * instance that matching the given [predicate]
     *
     * @param predicate predicate used for filtering stacks of effects
     */
    fun filter(predicate: (TypedTimedEffect<*>) -> Boolean): Effects {
        // The new stacks hold the same effect instances, so changing an effect through either
        // Effects shows in both.
        val newVisualStack = visualStack.filterTo(Stack()) { predicate(it) }
        val newSpeedStack = speedStack.filterTo(Stack()) { predicate(it) }
        val newAutocutStack = autocutStack.filterTo(Stack()) { predicate(it) }
        return Effects(newVisualStack, newSpeedStack, newAutocutStack)
    }
    
    /**
     * Deletes all effects of the certain type from the storage.
     *
     * @param drawType Type of [EffectDrawable].
     */
    fun removeByType(drawType: Int): Effects {
        // Works on copies so this instance is unchanged. Autocut effects are kept whatever their
        // type.
        val newVisualStack = Stack<VisualTimedEffect>().apply { addAll(visualStack) }
        val newSpeedStack = Stack<SpeedTimedEffect>().apply { addAll(speedStack) }
        val newAutocutStack = Stack<VisualTimedEffect>().apply { addAll(autocutStack) }
        val result: Effects = Effects(newVisualStack, newSpeedStack, newAutocutStack)
        
        result.visualStack.removeAll {
            it.drawable.type == drawType
        }
        
        result.speedStack.removeAll {
            it.drawable.type == drawType
        }
        return result
    }
    
    /**
     * Deletes effect from the storage
     *
     * @param uuid UUID of the effect
     */
    fun removeEffect(uuid: UUID): Boolean {
        // The || short-circuits: if any visual effect matched, the speed stack is not searched.
        // autocutStack is never searched.
        return visualStack.removeAll { it.provideUuid() == uuid } ||
                speedStack.removeAll { it.provideUuid() == uuid }
    }
    
    /**
     * Deletes the current LUT effect (visual drawable of type 0)
     */
    fun removeLut(): Boolean =
        visualStack
            .find { it.drawable.type == 0 }
            ?.let { effect ->
                removeEffect(effect.provideUuid())
            }
            ?: false
    
    /**
     * Returns the effect by UUID
     *
     * @param uuid UUID of the effect
     */
    fun getEffect(uuid: UUID): TypedTimedEffect<*>? {
        // Visual effects win over speed effects with the same UUID. autocutStack is not searched.
        return visualStack.find { it.provideUuid() == uuid }
            ?: speedStack.find { it.provideUuid() == uuid }
    }
    
    fun isEmpty(): Boolean {
        return visualStack.isEmpty() && speedStack.isEmpty() && autocutStack.isEmpty()
    }
    
    /**
     * The stacks are new, but the same effect objects are pushed into them, so setStart or setEnd
     * on one shows in both. Pushing in toList order keeps each stack's order.
     */
    fun deepCopy(): Effects {
        val autocutListCopy = autocutStack.toList()
        val verticalListCopy = visualStack.toList()
        val speedListCopy = speedStack.toList()
        return Effects().apply {
            autocutListCopy.forEach { autocutStack.push(it) }
            verticalListCopy.forEach { visualStack.push(it) }
            speedListCopy.forEach { speedStack.push(it) }
        }
    }
    
    override fun toString(): String {
        return "Effects(visualStack=$visualStack, speedStack=$speedStack, autocutStack=$autocutStack)"
    }

    companion object CREATOR : Parcelable.Creator<Effects> {
        /**
         * Assumes the parcel was written by writeToParcel in the same stack order.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): Effects = Effects(
            parcel.readSerializable() as Stack<VisualTimedEffect>,
            parcel.readSerializable() as Stack<SpeedTimedEffect>,
            parcel.readSerializable() as Stack<VisualTimedEffect>
        )

        override fun newArray(size: Int): Array<Effects?> = arrayOfNulls(size)
    }
}

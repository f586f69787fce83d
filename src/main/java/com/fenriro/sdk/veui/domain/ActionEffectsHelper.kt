package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.veui.ext.containsUuid
import com.fenriro.sdk.veui.ext.drawablesStack

import java.util.Stack

/**
 * There are 'current' state that represents already applied effects (in case of empty it's empty ),
 * and 'new' state that represents effects after user actions.
 * User can put effects, undo them and cancel all changes.
 */
class ActionEffectsHelper(
    val currentEffects: Stack<TypedTimedEffect<*>>,
    val recentDrawTypeId: Int
) {
    private val currentDrawables = currentEffects.drawablesStack()
    private val newDrawables = Stack<EffectDrawable>()

    data class ActionEffect(val effect: EffectDrawable, @ActionTypes val type: Int)

    @Retention(AnnotationRetention.SOURCE)
    annotation class ActionTypes

    init {
        // The new stack starts as a copy of the current drawables, so undo can also pop effects
        // applied before this session.
        newDrawables.addAll(currentDrawables)
    }

    /**
     * Put effect into new Stack only if it is permitted to do so.
     * Don't do anything at all in another case.
     */
    fun put(e: EffectDrawable, i: Int) {
        // Drawables with any other type id are dropped silently.
        if (i == recentDrawTypeId) {
            newDrawables.push(e)
        }
    }

    /**
     * Pops the last drawable from the new stack if available.
     */
    fun undo(): EffectDrawable? {
        return if (newDrawables.isEmpty()) {
            null
        } else {
            newDrawables.pop()
        }
    }

    /**
     * Retrieve drawables as it's done
     */
    fun done(): Stack<EffectDrawable> {
        // Returns the live stack, not a copy, so later put or undo calls change it.
        return newDrawables
    }

    /**
     * Some effects were applied by user.
     */
    fun containsAppliedEffects(): Boolean {
        return newDrawables.isNotEmpty()
    }

    /**
     * New and current stack don't have same conditions.
     */
    fun containsChanges(): Boolean {
        // Stack equality compares elements in order, so a reordered or replaced drawable counts as
        // a change.
        return newDrawables != currentDrawables
    }

    /**
     * Returns whether the new stack contains a drawable of the given type
     */
    fun containsAppliedEffectsOfType(effectType: Int): Boolean {
        return newDrawables.any {
            it.type == effectType
        }
    }

    /**
     * Returns action's chain in differences.
     * In case of empty current stack returns chain where all new drawables are removed.
     * In case if there are changes returns differences between current and new stack.
     */
    fun cancel(): Stack<ActionEffect> {
        val removeEffects = if (currentDrawables.isEmpty()) {
            newDrawables.map {
                ActionEffect(it, ACTION_REMOVE)
            }.run {
                Stack<ActionEffect>().apply {
                    addAll(this@run)
                }
            }
        } else {
            // New drawables whose uuid is absent from the current stack were added in this
            // session, so cancelling removes them.
            val toAdd = newDrawables
                .filterNot {
                    currentDrawables.containsUuid(it.uuid)
                }
                .map {
                    ActionEffect(it, ACTION_REMOVE)
                }
            // Current drawables missing from the new stack were undone in this session, so
            // cancelling restores them.
            val toRemove = currentDrawables
                .filterNot {
                    newDrawables.containsUuid(it.uuid)
                }
                .map {
                    ActionEffect(it, ACTION_RESTORE)
                }
            // Removals are placed before restores in the returned stack.
            Stack<ActionEffect>().apply {
                addAll(toAdd)
                addAll(toRemove)
            }
        }
        return removeEffects
    }

    companion object {
        const val ACTION_REMOVE = 10
        const val ACTION_RESTORE = 11
    }
}

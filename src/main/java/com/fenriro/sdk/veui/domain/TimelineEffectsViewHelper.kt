/*
 * Turns touch gestures into a list of colored timeline spans, with undo snapshots. A touch down
 * splits any span containing the point and adds a zero-length span there. Moves only extend that
 * span rightward, trimming or removing spans it overlaps, and touch up pushes a deep copy onto the
 * history stack. Lists passed in are edited in place and also returned.
 */
package com.fenriro.sdk.veui.domain

import androidx.annotation.ColorInt
import java.util.Stack

class TimelineEffectsViewHelper {
    /**
     * Span drawn by the current gesture; each touch down replaces it.
     */
    private var newTimeEffect: TimeLineEntryPosition = TimeLineEntryPosition(0f, 1f, -1)

    //undo
    var effectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()

    //split the effect in two parts
    private fun calculateIsNeedToDivideEffect(
        percentagePosition: Float,
        effectsList: ArrayList<TimeLineEntryPosition>
    ) {
        loop@
        for (effect in effectsList) {
            // Only spans strictly containing the point are split, so an edge touch splits nothing.
            // Example: span 0.2..0.6 touched at 0.4 becomes 0.2..0.4 and 0.4..0.6.
            if (effect.startPosition < percentagePosition && effect.endPosition > percentagePosition) {
                val lastEntry = effect

                effectsList.add(
                    TimeLineEntryPosition(
                        lastEntry.startPosition,
                        percentagePosition,
                        lastEntry.colorInt
                    )
                )
                effectsList.add(
                    TimeLineEntryPosition(
                        percentagePosition,
                        lastEntry.endPosition,
                        lastEntry.colorInt
                    )
                )
                effectsList.remove(lastEntry)

                // Leaving the loop right after changing the list avoids a
                // ConcurrentModificationException from its iterator.
                break@loop
            }
        }
    }

    private fun calculateNewTimeEffects(
        newTimeEffect: TimeLineEntryPosition,
        effectsList: ArrayList<TimeLineEntryPosition>
    ): ArrayList<TimeLineEntryPosition> {
        loop@
        for (timeEffect in effectsList) {
            if (newTimeEffect.endPosition > timeEffect.startPosition &&
                newTimeEffect.startPosition <= timeEffect.startPosition &&
                timeEffect != newTimeEffect
            ) {
                // A span starting inside the new one now starts at its end; for example, new span
                // 0.1..0.5 turns 0.3..0.8 into 0.5..0.8.
                timeEffect.startPosition = newTimeEffect.endPosition
            }

            // A fully covered span is removed, and the loop then stops, so at most one is removed
            // per move.
            if (newTimeEffect.startPosition <= timeEffect.startPosition &&
                newTimeEffect.endPosition >= timeEffect.endPosition &&
                timeEffect != newTimeEffect
            ) {
                effectsList.remove(timeEffect)
                break@loop
            }
        }

        return effectsList
    }

    fun onTouchDown(
        percentagePosition: Float,
        @ColorInt newColor: Int,
        effectsList: ArrayList<TimeLineEntryPosition>
    ): ArrayList<TimeLineEntryPosition> {
        newTimeEffect = TimeLineEntryPosition(
            percentagePosition,
            percentagePosition,
            newColor
        )

        calculateIsNeedToDivideEffect(percentagePosition, effectsList)

        effectsList.add(newTimeEffect)
        return effectsList
    }

    fun onTouchMove(
        percentagePosition: Float,
        effectsList: ArrayList<TimeLineEntryPosition>
    ): ArrayList<TimeLineEntryPosition>? {
        // A move at or before the current end leaves the list unchanged.
        return if (percentagePosition > newTimeEffect.endPosition) {
            newTimeEffect.endPosition = percentagePosition
            calculateNewTimeEffects(
                newTimeEffect,
                effectsList
            )
        } else {
            effectsList
        }
    }

    fun onTouchUp(effectsList: ArrayList<TimeLineEntryPosition>) {
        // A copy of the list and its entries is stored, so later edits do not change history.
        effectsHistoryStack.push(copyEffects(effectsList))
    }

    private fun copyEffects(list: ArrayList<TimeLineEntryPosition>): ArrayList<TimeLineEntryPosition> =
        ArrayList(list.map { TimeLineEntryPosition(it.startPosition, it.endPosition, it.colorInt) })

    /**
     * Returns a copy of the top snapshot so callers can't alter history, or an empty list if there
     * is none.
     */
    fun restoreTimeEffects(): ArrayList<TimeLineEntryPosition> =
        if (!effectsHistoryStack.empty()) copyEffects(effectsHistoryStack.peek()) else ArrayList()

    /**
     * Drops the latest snapshot, then returns a copy of the one below it, or an empty list.
     */
    fun undoLastTimeEffect(): ArrayList<TimeLineEntryPosition> {
        if (!effectsHistoryStack.empty()) {
            effectsHistoryStack.pop()
        }
        return restoreTimeEffects()
    }
}

package com.fenriro.sdk.veui.data.captions

import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect

internal class CaptionsUtils {

    /**
     * Finds closest to [currentPosition] seek position among [currentEffects] on timeline.
     * If there is a caption effect under [currentPosition] then there is no closest seek position and
     * `null` is returned.
     *
     * @param currentPosition Current player position/seek (our cursor)
     * @param currentEffects current placed effects
     *
     */
    fun findClosestSeekPosition(currentPosition: Int, currentEffects: List<ObjectEffect>): ObjectEffect? {
        var closestPreviousEffect: ObjectEffect? = null
        var closestCurrentOrNextEffect: ObjectEffect? = null
        // Non-caption effects are ignored entirely.
        currentEffects.forEach {
            if (it.isCaptionEffect) {
                // Both ends are inclusive, so a position exactly at an effect's end counts as
                // inside. It returns null at once, even if other effects were already collected.
                if (currentPosition >= it.startOnTimelineMs && currentPosition <= it.calculateRightCorner()) {
                    // we are in effect under click
                    return null
                }

                // Among effects ending before the cursor, the one ending latest wins. Ties keep
                // the first one encountered.
                if (it.calculateRightCorner() - currentPosition < 0) {
                    // we are lagged from current effect
                    if (closestPreviousEffect == null || closestPreviousEffect!!.calculateRightCorner() < it.calculateRightCorner()) {
                        closestPreviousEffect = it
                    }
                } else {
                    // we are before current effect
                    if (closestCurrentOrNextEffect == null || closestCurrentOrNextEffect!!.startOnTimelineMs > it.startOnTimelineMs) {
                        closestCurrentOrNextEffect = it
                    }
                }
            }
        }
        // prioritise effect on the left.
        // if there is no effect on the left then take effect on the right or null
        return closestPreviousEffect ?: closestCurrentOrNextEffect
    }
}

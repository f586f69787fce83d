package com.fenriro.sdk.core.effects;

/**
 * An effect the editor can put on the timeline: a visual effect drawn over the video, or a speed
 * change.
 */
public interface EffectDrawable {
}

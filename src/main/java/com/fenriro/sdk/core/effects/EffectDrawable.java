package com.fenriro.sdk.core.effects;

/**
 * An effect the editor can put on the timeline: a visual effect drawn over the video, or a speed
 * change.
 */
public interface EffectDrawable {
    /** The kind of effect, e.g. 1 an FX, 3 a speed change. */
    int getType();

    java.util.UUID getUuid();
}

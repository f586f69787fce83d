/*
 * Wraps a varargs array of effects, stored as given without copying.
 */
package app.orientation;

import effect.Effect;

public final class EffectChain {
    public final Effect[] effects;

    public EffectChain(Effect... effects) {
        this.effects = effects;
    }
}

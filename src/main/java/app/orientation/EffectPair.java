/*
 * Pairs two effect chains with a layout mode; sameEffects records whether both chains are one
 * object, compared by reference and not by content.
 */
package app.orientation;

public final class EffectPair {
    public final EffectChain first;
    public final int layoutMode;
    public final boolean sameEffects;
    public final EffectChain second;

    public EffectPair(EffectChain first, EffectChain second, int layoutMode) {
        this.first = first;
        this.second = second;
        this.layoutMode = layoutMode;
        this.sameEffects = first == second;
    }
}

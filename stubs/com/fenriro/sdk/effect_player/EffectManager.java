// Stand-in for the native AR effect player's Java API (com.fenriro.sdk.effect_player and its
// companion packages), which is not served; called members only. It lets the code run without the
// native player: effects load by path, frames are taken and nothing is drawn.
package com.fenriro.sdk.effect_player;

import java.util.ArrayList;
import java.util.List;

/** Loads effects by path; an empty path unloads. Activation is reported at once. */
public final class EffectManager {

    /** What an effect uses, as the native side reads it from the effect's config. */
    public static final class EffectInfo {
        public final boolean usesBgSeparation;
        public final boolean usesTouches;

        EffectInfo(boolean usesBgSeparation, boolean usesTouches) {
            this.usesBgSeparation = usesBgSeparation;
            this.usesTouches = usesTouches;
        }
    }

    private final List<EffectActivatedListener> listeners = new ArrayList<>();
    private Effect current;
    private float volume = 1f;
    private com.fenriro.sdk.types.Size effectSize = new com.fenriro.sdk.types.Size(0, 0);

    public static EffectInfo getEffectInfo(String path) {
        return new EffectInfo(false, false);
    }

    public Effect load(String path) {
        current = path.isEmpty() ? null : new Effect(path);
        for (EffectActivatedListener listener : new ArrayList<>(listeners)) {
            listener.onEffectActivated(path);
        }
        return current;
    }

    public Effect loadAsync(String path) {
        return load(path);
    }

    public Effect current() {
        return current;
    }

    public void addEffectActivatedListener(EffectActivatedListener listener) {
        listeners.add(listener);
    }

    public void removeEffectActivatedListener(EffectActivatedListener listener) {
        listeners.remove(listener);
    }

    public void setEffectVolume(float volume) {
        this.volume = volume;
    }

    public float effectVolume() {
        return volume;
    }

    public void setEffectSize(int width, int height) {
        effectSize = new com.fenriro.sdk.types.Size(width, height);
    }

    public com.fenriro.sdk.types.Size effectSize() {
        return effectSize;
    }
}

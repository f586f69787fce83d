// Stand-in for the native AR effect player's Java API (com.fenriro.sdk.effect_player and its
// companion packages), which is not served; called members only. It lets the code run without the
// native player: effects load by path, frames are taken and nothing is drawn.
package com.fenriro.sdk.visual_clip;

import java.util.ArrayList;

/**
 * Picks themes (effect and transition names) for a music track and clips. The stand-in has no
 * analysis: it offers the given effects, in order, while the listener lets it go on.
 */
public final class VisualClip {
    private final ArrayList<String> effects;
    private final VisualClipListener listener;

    private VisualClip(ArrayList<String> effects, VisualClipListener listener) {
        this.effects = effects;
        this.listener = listener;
    }

    public static VisualClip create(String musicDbPath, ArrayList<String> effects, ArrayList<String> transitions,
                                    VisualClipListener listener) {
        return new VisualClip(effects, listener);
    }

    public ArrayList<String> process(ArrayList<VisualClipVideo> clips, int framesAmount, int themesAmount) {
        final ArrayList<String> themes = new ArrayList<>();
        for (int i = 0; i < themesAmount && !effects.isEmpty(); i++) {
            if (!listener.shouldContinueProcessing(i, themesAmount)) {
                break;
            }
            themes.add(effects.get(i % effects.size()));
        }
        return themes;
    }
}

// Stand-in for the native AR effect player's Java API (com.fenriro.sdk.effect_player and its
// companion packages), which is not served; called members only. It lets the code run without the
// native player: effects load by path, frames are taken and nothing is drawn.
package com.fenriro.sdk.recognizer;

import java.util.ArrayList;

/** Prepares the recognizer's resources; the stand-in remembers the paths it was given. */
public final class UtilityManager {
    private static ArrayList<String> resourcePaths;

    private UtilityManager() {
    }

    public static void initialize(ArrayList<String> paths, String clientToken) {
        resourcePaths = new ArrayList<>(paths);
    }

    public static ArrayList<String> resourcePaths() {
        return resourcePaths;
    }

    public static void release() {
        resourcePaths = null;
    }
}

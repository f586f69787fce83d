// Stand-in for the native AR effect player's Java API (com.fenriro.sdk.effect_player and its
// companion packages), which is not served; called members only. It lets the code run without the
// native player: effects load by path, frames are taken and nothing is drawn.
package com.fenriro.sdk.effect_player;

import java.util.ArrayList;
import java.util.List;

/** A loaded effect; the scripts it is given are kept in order, and callbacks get an empty result. */
public final class Effect {
    private final String url;
    private final List<String> scripts = new ArrayList<>();

    Effect(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }

    public List<String> scripts() {
        return scripts;
    }

    public void evalJs(String script, JsCallback callback) {
        scripts.add(script);
        if (callback != null) {
            callback.onResult("");
        }
    }

    public void callJsMethod(String method, String params) {
        scripts.add(method + "(" + params + ")");
    }
}

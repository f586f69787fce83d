/*
 * Maps each bridge method name to its action code, filled once in the static initializer. Codes 0
 * through 11 each appear once. getVideoThumbnail (11) has no case in BridgeCallHandler's switch,
 * so it falls to the default branch.
 */
package org.obreza.bridge;

import java.util.HashMap;

public abstract class BridgeActions {

    public static final HashMap<String, BridgeAction> actions = new HashMap<>();

    static {
        actions.put("enterBackground", new BridgeAction(5));
        actions.put("installApk", new BridgeAction(9));
        actions.put("setLanguage", new BridgeAction(0));
        actions.put("setTheme", new BridgeAction(1));
        actions.put("getVideoThumbnail", new BridgeAction(11));
        actions.put("closeLauncherMask", new BridgeAction(4));
        actions.put("trimVideo", new BridgeAction(2));
        actions.put("isAppInstalled", new BridgeAction(3));
        actions.put("isTablet", new BridgeAction(10));
        actions.put("immersionBarSetup", new BridgeAction(7));
        actions.put("immersionReset", new BridgeAction(8));
        actions.put("immersionBarHidden", new BridgeAction(6));
    }

}

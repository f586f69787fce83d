/*
 * Holds the integer code that BridgeCallHandler switches on for one bridge method name.
 */
package org.obreza.bridge;

public final class BridgeAction {
    public final int code;

    public BridgeAction(int code) {
        this.code = code;
    }
}

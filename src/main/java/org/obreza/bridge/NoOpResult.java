/*
 * MethodChannel result whose success, error and notImplemented callbacks all do nothing.
 */
package org.obreza.bridge;

import io.flutter.plugin.common.MethodChannel;

public final class NoOpResult implements MethodChannel.Result {
    @Override
    public void success(Object result) {}

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {}

    @Override
    public void notImplemented() {}
}

package org.obreza;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.shadows.ShadowLooper;

/** Plays the Dart side of a method channel in tests: calls a method and waits for its answer. */
public final class DartSide {

    /** What a call got back: the success value, or the error code, or neither (not implemented). */
    public static final class Answer {
        public boolean answered;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;
    }

    public static Answer call(FlutterEngine engine, String channel, String method, Object arguments) {
        Answer answer = new Answer();
        new MethodChannel(engine.getDartExecutor().getDartMessenger(), channel)
                .invokeMethod(method, arguments, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answer.answered = true;
                        answer.value = result;
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        answer.answered = true;
                        answer.errorCode = errorCode;
                        answer.errorMessage = errorMessage;
                    }

                    @Override
                    public void notImplemented() {
                        answer.answered = true;
                        answer.notImplemented = true;
                    }
                });
        ShadowLooper.idleMainLooper();
        return answer;
    }
}

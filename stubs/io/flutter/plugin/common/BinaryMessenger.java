/*
 * Stand-in for Flutter's Android embedding, which no registry here serves: only the members that
 * this app calls, with no engine, no codecs and no threads of its own.
 */
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins each channel name to the handler that the app registered for it, and plays the Dart side:
 * sendFromDart delivers a call to that handler and returns its answer, and toDart keeps, in order,
 * each call that the app invoked towards Dart.
 */
public class BinaryMessenger {
    /** The answer of a handler that called notImplemented, or of a channel with no handler. */
    public static final Object NOT_IMPLEMENTED = new Object() {
        @Override
        public String toString() {
            return "notImplemented";
        }
    };

    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final List<MethodCall> toDart = new ArrayList<>();

    public Object sendFromDart(String channel, String method, Map<String, Object> arguments) {
        Object[] answer = {NOT_IMPLEMENTED};
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    answer[0] = result;
                }

                @Override
                public void notImplemented() {
                    answer[0] = NOT_IMPLEMENTED;
                }
            });
        }
        return answer[0];
    }
}

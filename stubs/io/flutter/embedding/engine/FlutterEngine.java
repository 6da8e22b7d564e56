/*
 * Stand-in for Flutter's Android embedding, which no registry here serves: only the members that
 * this app calls, with no engine, no codecs and no threads of its own.
 */
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}

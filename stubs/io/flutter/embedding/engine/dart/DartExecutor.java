/*
 * Stand-in for Flutter's Android embedding, which no registry here serves: only the members that
 * this app calls, with no engine, no codecs and no threads of its own.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}

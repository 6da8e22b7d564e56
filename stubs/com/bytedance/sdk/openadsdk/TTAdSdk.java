/*
 * Stand-in for the rewarded-video ad SDK, an ad service that no registry here serves: only the
 * members that RewardAdBridge calls, with no network and no real ads.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Keeps the config from init; start succeeds later, on the main thread, as a background start would. */
public class TTAdSdk {
    private static TTAdConfig config;
    private static boolean sdkReady;

    public static boolean init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        return true;
    }

    public static void start(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            sdkReady = true;
            callback.success();
        });
    }

    public static boolean isSdkReady() {
        return sdkReady;
    }

    /** Takes the new config's privacy controller in place of the kept one. */
    public static void updateAdConfig(TTAdConfig adConfig) {
        config.customController = adConfig.customController;
    }

    public static TTAdConfig getConfig() {
        return config;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }
}

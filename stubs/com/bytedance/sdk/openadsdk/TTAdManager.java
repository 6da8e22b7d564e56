/*
 * Stand-in for the rewarded-video ad SDK, an ad service that no registry here serves: only the
 * members that RewardAdBridge calls, with no network and no real ads.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}

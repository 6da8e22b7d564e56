/*
 * Stand-in for the rewarded-video ad SDK, an ad service that no registry here serves: only the
 * members that RewardAdBridge calls, with no network and no real ads.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int VERTICAL = 1;
}

/*
 * Stand-in for the rewarded-video ad SDK, an ad service that no registry here serves: only the
 * members that RewardAdBridge calls, with no network and no real ads.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class TTRewardVideoAd {
    private final AdSlot slot;
    private final MediationManager mediationManager = new MediationManager();
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public MediationManager getMediationManager() {
        return mediationManager;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Plays the ad to its listener on the main thread; a shown ad is no longer ready. */
    public void showRewardVideoAd(Activity activity) {
        mediationManager.ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
            Bundle bundle = new Bundle();
            bundle.putString("transId", UUID.randomUUID().toString());
            bundle.putString("gromoreExtra", slot.mediaExtra);
            listener.onRewardArrived(true, 0, bundle);
            listener.onAdClose();
        });
    }

    /** Ready until the ad has been shown or destroyed. */
    public static class MediationManager {
        private boolean ready = true;

        public boolean isReady() {
            return ready;
        }

        public void destroy() {
            ready = false;
        }
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onSkippedVideo();

        void onRewardVerify(boolean isRewardValid, int rewardType, String rewardName, int rewardAmount,
                String extraInfo);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle bundle);
    }
}

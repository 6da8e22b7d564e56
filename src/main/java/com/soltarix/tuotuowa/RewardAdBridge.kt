/*
 * Connects the rewarded-video ad SDK to Dart. Calls arriving on the channel drive SDK
 * initialization, slot loading, showing and teardown, and every SDK outcome is pushed back to Dart
 * as a channel invocation posted to the UI thread. Initialization runs TTAdSdk.init and then
 * start. A load requested before start succeeds is kept as pendingSlot and issued from the start
 * success callback. The flags initialized, sdkReady, loading and loadedNotified, together with the
 * single cached rewardVideoAd, are shared by these callbacks and decide whether a call proceeds,
 * waits or is skipped. Dart has to call init before load, and show only works after an ad has been
 * loaded.
 */
package com.soltarix.tuotuowa

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.util.Log

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 激励视频 SDK（聚合模式）的触发与回调回流，把 SDK 原始回调透传给 Dart。
 *
 * method channel: `tuotuowa/rewardad`
 * 方法:
 *   - init({appId, appName?, debug?, personalized?})  → bool（触发 TTAdSdk.init + start）
 *   - isAdsSupported() → bool（按 os.arch / 系统 ABI 判断是否为 arm64）
 *   - isReady() → bool
 *   - setPersonalized({personalized})  → bool（动态切换个性化广告：更新 CustomController）
 *   - load({slotId, userId?, extra?, rewardName?, rewardAmount?}) → bool
 *   - show() → bool
 *   - destroy() → bool
 *
 * Dart 回调方法（原生发起）:
 *   - onSdkReady
 *   - onSdkError({code, message})
 *   - onAdLoaded  — 激励视频缓存完成，可展示。
 *   - onAdLoadError({code, message})
 *   - onAdShow / onAdVideoBarClick / onAdClose / onVideoComplete / onVideoError / onSkippedVideo
 *   - onRewardArrived({isRewardValid, rewardType, transId, isServerVerify, reason, errorCode,
 *                      errorMsg, adnName, ecpm, extra})
 */
class RewardAdBridge(
    private val activity: Activity,
    private val channel: MethodChannel,
) : MethodChannel.MethodCallHandler {

    /**
     * Holds only the most recent ad. load destroys it before building a new slot, and show reads
     * it.
     */
    private var rewardVideoAd: TTRewardVideoAd? = null
    /**
     * Set only by the start callbacks. It decides whether load runs at once or parks the slot.
     */
    private var sdkReady = false
    /**
     * True once TTAdSdk.init succeeds, even if start fails later. A second init call then only
     * updates the config and never runs init again.
     */
    private var initialized = false
    /**
     * While a request is in flight, load returns true without doing anything.
     */
    private var loading = false
    /**
     * Limits onAdLoaded to one notification per load, because both cache callbacks can fire.
     */
    private var loadedNotified = false
    /**
     * A slot built before the SDK was ready. At most one is kept, and a newer load replaces it.
     */
    private var pendingSlot: AdSlot? = null
    // 记录当前 CustomController 是否为个性化广告（用于对比决定是否需要 updateAdConfig）。
    private var personalizedAds = true

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "init" -> {
                val appId = call.argument<String>("appId") ?: ""
                val appName = call.argument<String>("appName") ?: "妥妥蛙"
                val debug = call.argument<Boolean>("debug") ?: false
                val personalized = call.argument<Boolean>("personalized") ?: true
                init(appId, appName, debug, personalized)
                result.success(true)
            }
            "isAdsSupported" -> {
                // 仅 aarch64/arm64 视为支持。os.arch 可能为空——取不到时用系统
                // ABI（SUPPORTED_64_BIT_ABIS 含 arm64-v8a）兜底判定。
                var supported = false
                try {
                    val arch = (System.getProperty("os.arch") ?: "")
                        .lowercase(java.util.Locale.ROOT)
                    if (arch.isNotEmpty()) {
                        // Example: an os.arch of "aarch64" gives true, and "x86_64" gives false
                        // without checking the ABI list.
                        supported = (arch == "aarch64" || arch == "arm64")
                        Log.i(TAG, "isAdsSupported: os.arch=$arch → $supported")
                    } else {
                        val abis = Build.SUPPORTED_64_BIT_ABIS
                        supported = abis.any { it.equals("arm64-v8a", ignoreCase = true) }
                        Log.i(TAG, "isAdsSupported: 取不到 os.arch，退回系统 ABI 判断 → $supported")
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "isAdsSupported failed: ${e.message}")
                    supported = false
                }
                result.success(supported)
            }
            "isReady" -> result.success(sdkReady)
            "setPersonalized" -> {
                // 动态更新 CustomController：运行时切换个性化广告开关
                val personalized = call.argument<Boolean>("personalized") ?: true
                // Before init, this stored value is overwritten by init's own personalized
                // argument, so only calls made after init reach the SDK.
                personalizedAds = personalized
                if (initialized) {
                    // 以空 appId/appName 构建配置，仅用于更新个性化开关。
                    try {
                        TTAdSdk.updateAdConfig(buildConfig("", "", false, personalized))
                    } catch (e: Exception) {
                        Log.w(TAG, "updateAdConfig failed: ${e.message}")
                    }
                }
                result.success(true)
            }
            "load" -> {
                // Missing arguments fall back to empty strings, a default reward name and an
                // amount of 1. An empty slotId is rejected inside load.
                val slotId = call.argument<String>("slotId") ?: ""
                val userId = call.argument<String>("userId") ?: ""
                val extra = call.argument<String>("extra") ?: ""
                val rewardName = call.argument<String>("rewardName") ?: "饼干"
                val rewardAmount = call.argument<Int>("rewardAmount") ?: 1
                result.success(load(slotId, userId, extra, rewardName, rewardAmount))
            }
            "show" -> result.success(show())
            "destroy" -> {
                destroy()
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }

    private fun init(appId: String, appName: String, debug: Boolean, personalized: Boolean) {
        // An empty appId is reported through onSdkError, while the channel call itself still
        // returns true.
        if (appId.isEmpty()) {
            notify("onSdkError", mapOf("code" to -1, "message" to "缺少 appId"))
            return
        }
        // Repeat init calls never reinitialize. They push a new config only when the
        // personalization flag changed, and they replay onSdkReady if start has already succeeded.
        if (initialized) {
            if (personalized != personalizedAds) {
                personalizedAds = personalized
                try {
                    TTAdSdk.updateAdConfig(buildConfig(appId, appName, debug, personalized))
                } catch (e: Exception) {
                    Log.w(TAG, "updateAdConfig failed: ${e.message}")
                }
            }
            if (sdkReady) notify("onSdkReady", null)
            return
        }
        personalizedAds = personalized
        // Both a false return and an exception end in code -2 and leave initialized false, so a
        // later init call tries again.
        val ok = try {
            TTAdSdk.init(activity.applicationContext, buildConfig(appId, appName, debug, personalized))
        } catch (e: Exception) {
            Log.e(TAG, "TTAdSdk.init failed", e)
            false
        }
        if (!ok) {
            notify("onSdkError", mapOf("code" to -2, "message" to "SDK 初始化失败"))
            return
        }
        // initialized is set before start so that load calls made while start is pending are
        // accepted and parked instead of rejected.
        initialized = true
        try {
            TTAdSdk.start(object : TTAdSdk.Callback {
                override fun success() {
                    sdkReady = true
                    Log.i(TAG, "TTAdSdk start success, isSdkReady=${TTAdSdk.isSdkReady()}")
                    notify("onSdkReady", null)
                    // pendingSlot is cleared before startLoad, so the parked request is issued
                    // exactly once.
                    pendingSlot?.let {
                        pendingSlot = null
                        startLoad(it)
                    }
                }
                override fun fail(code: Int, msg: String?) {
                    // After a start failure, initialized stays true. Later loads keep parking
                    // slots, which are only issued if a start success arrives.
                    sdkReady = false
                    Log.w(TAG, "TTAdSdk start fail code=$code msg=$msg")
                    notify("onSdkError", mapOf("code" to code, "message" to (msg ?: "")))
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "TTAdSdk.start failed", e)
            notify("onSdkError", mapOf("code" to -3, "message" to (e.message ?: "启动失败")))
        }
    }

    private fun load(
        slotId: String,
        userId: String,
        extra: String,
        rewardName: String,
        rewardAmount: Int,
    ): Boolean {
        if (slotId.isEmpty()) {
            notify("onAdLoadError", mapOf("code" to -1, "message" to "缺少广告位 ID"))
            return false
        }
        if (!initialized) {
            notify("onAdLoadError", mapOf("code" to -2, "message" to "SDK 尚未初始化"))
            return false
        }
        // While a load is in flight, the new request is dropped together with its slotId and
        // reward arguments, and true is still returned.
        if (loading) return true
        // Releases the previous ad and clears loading before the new slot is built. A parked
        // request therefore leaves no ad for show until the load completes.
        destroy()

        val slot = AdSlot.Builder()
            .setCodeId(slotId)
            .setOrientation(TTAdConstant.VERTICAL)
            .setUserID(userId)
            .setMediaExtra(extra)
            .setRewardName(rewardName)
            .setRewardAmount(rewardAmount)
            .setMediationAdSlot(MediationAdSlot.Builder().build())
            .build()

        // SDK 尚未 ready 时先暂存，start 成功后再加载
        if (!sdkReady) {
            // A parked slot does not set loading, so each further load before the SDK is ready
            // rebuilds the slot and replaces this one.
            pendingSlot = slot
            return true
        }
        startLoad(slot)
        return true
    }

    private fun startLoad(slot: AdSlot) {
        // loadedNotified is reset for each load so that every load can report onAdLoaded once.
        loading = true
        loadedNotified = false
        try {
            val adNative = TTAdSdk.getAdManager().createAdNative(activity)
            // A null from createAdNative is reported as code -3, and loading is cleared so another
            // load can proceed.
            if (adNative == null) {
                loading = false
                notify("onAdLoadError", mapOf("code" to -3, "message" to "广告模块不可用"))
                return
            }
            adNative.loadRewardVideoAd(slot, object : TTAdNative.RewardVideoAdListener {
                override fun onError(code: Int, msg: String?) {
                    loading = false
                    Log.w(TAG, "load error code=$code msg=$msg")
                    notify(
                        "onAdLoadError",
                        mapOf("code" to code, "message" to (msg ?: "")),
                    )
                }
                // The ad object is stored as soon as it is delivered, but Dart is only told it is
                // ready when a cache callback fires.
                override fun onRewardVideoAdLoad(loadedAd: TTRewardVideoAd?) {
                    if (loadedAd != null) rewardVideoAd = loadedAd
                }
                override fun onRewardVideoCached() {
                    loading = false
                    if (!loadedNotified) {
                        loadedNotified = true
                        notify("onAdLoaded", null)
                    }
                }
                // This overload repeats the other cache callback. Whichever fires first sends
                // onAdLoaded, and loadedNotified suppresses the second.
                override fun onRewardVideoCached(loadedAd: TTRewardVideoAd?) {
                    if (loadedAd != null) rewardVideoAd = loadedAd
                    loading = false
                    if (!loadedNotified) {
                        loadedNotified = true
                        notify("onAdLoaded", null)
                    }
                }
            })
        } catch (e: Exception) {
            loading = false
            Log.e(TAG, "loadRewardVideoAd failed", e)
            notify("onAdLoadError", mapOf("code" to -4, "message" to (e.message ?: "加载异常")))
        }
    }

    private fun show(): Boolean {
        // Returns false without notifying Dart when the activity is finishing or destroyed, when
        // no ad is held, or when the mediation manager reports it is not ready. A null mediation
        // manager does not block showing.
        if (activity.isFinishing || activity.isDestroyed) return false
        val ad = rewardVideoAd ?: return false
        val mediation = ad.mediationManager
        if (mediation != null && !mediation.isReady) return false
        return try {
            // The listener is attached only here, so playback and reward events reach Dart only
            // for ads shown through this method.
            ad.setRewardAdInteractionListener(interactionListener)
            ad.showRewardVideoAd(activity)
            true
        } catch (e: Exception) {
            Log.e(TAG, "showRewardVideoAd failed", e)
            notify("onVideoError", null)
            false
        }
    }

    private fun destroy() {
        try {
            // Only the mediation manager is destroyed. A failure is logged, and the reference is
            // cleared anyway.
            rewardVideoAd?.mediationManager?.destroy()
        } catch (e: Exception) {
            Log.w(TAG, "destroy failed: ${e.message}")
        }
        rewardVideoAd = null
        // Clearing loading lets a following load start even if the previous request never called
        // back.
        loading = false
    }

    private fun buildConfig(
        appId: String,
        appName: String,
        debug: Boolean,
        personalized: Boolean,
    ): TTAdConfig {
        // Every config, including the ones passed to updateAdConfig, turns on mediation,
        // single-process mode and notifications. Configs differ only in appId, appName, debug and
        // the privacy controller.
        return TTAdConfig.Builder()
            .appId(appId)
            .appName(appName)
            .debug(debug)
            .useMediation(true)
            .supportMultiProcess(false)
            .allowShowNotify(true)
            .customController(privacyController(personalized))
            .build()
    }

    /**
     * Returns a new controller that captures personalized. Location, phone state, audio recording
     * and the device IMEI are withheld, while Wi-Fi state, external writes and Android ID are
     * allowed.
     */
    private fun privacyController(personalized: Boolean): TTCustomController {
        return object : TTCustomController() {
            override fun alist(): Boolean = false
            override fun isCanUseLocation(): Boolean = false
            override fun isCanUseWifiState(): Boolean = true
            override fun isCanUsePhoneState(): Boolean = false
            override fun isCanUseWriteExternal(): Boolean = true
            override fun isCanUseAndroidId(): Boolean = true
            override fun isCanUsePermissionRecordAudio(): Boolean = false
            override fun getDevImei(): String = ""
            override fun getMediationPrivacyConfig(): MediationPrivacyConfig {
                return object : MediationPrivacyConfig() {
                    /**
                     * Example: personalized=false makes both isLimitPersonalAds and
                     * isProgrammaticRecommend return true.
                     */
                    override fun isLimitPersonalAds(): Boolean = !personalized
                    override fun isProgrammaticRecommend(): Boolean = !personalized
                }
            }
        }
    }

    private val interactionListener = object : TTRewardVideoAd.RewardAdInteractionListener {
        override fun onAdShow() { notify("onAdShow", null) }
        override fun onAdVideoBarClick() { notify("onAdVideoBarClick", null) }
        override fun onAdClose() { notify("onAdClose", null) }
        override fun onVideoComplete() { notify("onVideoComplete", null) }
        override fun onVideoError() { notify("onVideoError", null) }
        override fun onSkippedVideo() { notify("onSkippedVideo", null) }

        override fun onRewardVerify(
            isRewardValid: Boolean,
            rewardType: Int,
            rewardName: String?,
            rewardAmount: Int,
            extraInfo: String?,
        ) {
            // 旧版回调，不使用；以 onRewardArrived 的 bundle 为准。
        }

        override fun onRewardArrived(
            isRewardValid: Boolean,
            rewardType: Int,
            bundle: Bundle?,
        ) {
            // Bundle fields are read so that null is tolerated. With no bundle, the string fields
            // become null, and the flag and the numbers become false or 0.
            val payload = mapOf<String, Any?>(
                "isRewardValid" to isRewardValid,
                "rewardType" to rewardType,
                "transId" to bundle.str("transId"),
                "isServerVerify" to (bundle?.getBoolean("isGroMoreServerSideVerify", false) ?: false),
                "reason" to (bundle?.getInt("reason", 0) ?: 0),
                "errorCode" to (bundle?.getInt("errorCode", 0) ?: 0),
                "errorMsg" to bundle.str("errorMsg"),
                "adnName" to bundle.str("adnName"),
                "ecpm" to bundle.str("ecpm"),
                "extra" to bundle.str("gromoreExtra"),
            )
            Log.i(TAG, "onRewardArrived valid=$isRewardValid transId=${payload["transId"]}")
            notify("onRewardArrived", payload)
        }
    }

    /**
     * Every invocation is posted with runOnUiThread, because Flutter platform channels must be
     * called from the main thread. Failures at either step are only logged. Nothing is queued or
     * retried.
     */
    private fun notify(method: String, arguments: Any?) {
        try {
            activity.runOnUiThread {
                try {
                    channel.invokeMethod(method, arguments)
                } catch (e: Exception) {
                    Log.w(TAG, "invokeMethod $method failed: ${e.message}")
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "notify $method failed: ${e.message}")
        }
    }

    /**
     * Any stored value is turned into a string with toString, so a value such as ecpm reaches Dart
     * as a string whatever type the bundle holds.
     */
    private fun Bundle?.str(key: String): String? = this?.get(key)?.toString()

    companion object {
        private const val TAG = "TuotuowaRewardAd"
    }
}

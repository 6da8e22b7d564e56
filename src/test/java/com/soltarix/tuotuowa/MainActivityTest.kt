package com.soltarix.tuotuowa

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.WindowManager.LayoutParams

import com.bytedance.sdk.openadsdk.TTAdSdk
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side against MainActivity as Robolectric creates it from the manifest. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine.dartExecutor.binaryMessenger

    /**
     * Returns what the handler passed to success or notImplemented before returning; with no pairs
     * the arguments are an empty map.
     */
    private fun send(channel: String, method: String, vararg args: Pair<String, Any>): Any? =
        messenger.sendFromDart(channel, method, mapOf(*args))

    private fun ad(method: String, vararg args: Pair<String, Any>): Any? = send("tuotuowa/rewardad", method, *args)

    /** Runs what the app and the SDK posted to the main thread, then takes the calls made to Dart. */
    private fun toDart(): List<MethodCall> {
        shadowOf(Looper.getMainLooper()).idle()
        // The list is copied before clearing, so the caller keeps its snapshot while the next
        // drain starts empty.
        return messenger.toDart.toList().also { messenger.toDart.clear() }
    }

    /**
     * Keeps only the adjust bits, so a mode equals SOFT_INPUT_ADJUST_NOTHING even when other
     * soft-input bits are set.
     */
    private fun adjust() = activity.window.attributes.softInputMode and LayoutParams.SOFT_INPUT_MASK_ADJUST

    private fun setExempt(exempt: Boolean) = shadowOf(activity.getSystemService(PowerManager::class.java))
        .setIgnoringBatteryOptimizations(activity.packageName, exempt)

    @Test
    fun softInputSwitchesTheWindowMode() {
        assertNull(send("tuotuowa/softinput", "setAdjustNothing"))
        assertEquals(LayoutParams.SOFT_INPUT_ADJUST_NOTHING, adjust())
        assertNull(send("tuotuowa/softinput", "setAdjustResize"))
        assertEquals(LayoutParams.SOFT_INPUT_ADJUST_RESIZE, adjust())
    }

    @Test
    fun batteryPromptOpensOnlyWhenNotExempt() {
        assertEquals(false, send("tuotuowa/battery", "isIgnoringBatteryOptimizations"))
        // Not exempt, the request answers false and starts the system prompt for this package's
        // URI.
        assertEquals(false, send("tuotuowa/battery", "requestIgnoreBatteryOptimizations"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, intent.action)
        assertEquals(Uri.parse("package:com.soltarix.tuotuowa"), intent.data)

        // Once exempt, the request answers true and nextStartedActivity is null.
        setExempt(true)
        assertEquals(true, send("tuotuowa/battery", "isIgnoringBatteryOptimizations"))
        assertEquals(true, send("tuotuowa/battery", "requestIgnoreBatteryOptimizations"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun notificationSettingsAnswerAndOpen() {
        shadowOf(activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        assertEquals(false, send("tuotuowa/settings", "areNotificationsEnabled"))
        assertEquals(true, send("tuotuowa/settings", "openNotificationSettings"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals("com.soltarix.tuotuowa", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        // Only the NEW_TASK bit is compared, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun unknownMethodsAreNotImplementedOnEveryChannel() {
        for (channel in listOf("tuotuowa/softinput", "tuotuowa/battery", "tuotuowa/settings", "tuotuowa/rewardad")) {
            assertEquals(BinaryMessenger.NOT_IMPLEMENTED, send(channel, "nope"))
        }
    }

    @Test
    fun sdkSetUpEndsInOnSdkReady() {
        assertEquals(false, ad("isReady"))
        assertEquals(true, ad("init", "appId" to "5001"))
        assertEquals(listOf("onSdkReady"), toDart().map { it.method })
        assertEquals(true, ad("isReady"))
    }

    @Test
    fun initRejectsAnEmptyAppIdAndRunsTheSdkOnce() {
        // Without appId, init still answers true but reports onSdkError with code -1.
        assertEquals(true, ad("init"))
        val error = toDart().single()
        assertEquals("onSdkError", error.method)
        assertEquals(-1, error.argument<Int>("code"))

        ad("init", "appId" to "5001")
        // Drains the first valid init's onSdkReady, so the next drain holds only what the repeated
        // init produced.
        toDart()
        ad("init", "appId" to "5001")
        // A second SDK init would start it again and report a second ready on top of the replay.
        assertEquals(listOf("onSdkReady"), toDart().map { it.method })
    }

    @Test
    fun setPersonalizedAfterInitChangesThePrivacyConfig() {
        ad("init", "appId" to "5001")
        toDart()
        val privacy = { TTAdSdk.getConfig().customController.mediationPrivacyConfig.isLimitPersonalAds }
        assertEquals(false, privacy())
        assertEquals(true, ad("setPersonalized", "personalized" to false))
        assertEquals(true, privacy())
    }

    @Test
    fun isAdsSupportedFollowsOsArch() {
        val arch = System.getProperty("os.arch")
        try {
            System.setProperty("os.arch", "aarch64")
            assertEquals(true, ad("isAdsSupported"))
            System.setProperty("os.arch", "x86_64")
            assertEquals(false, ad("isAdsSupported"))
        } finally {
            // os.arch is JVM-wide, so the original is restored for the tests that follow.
            System.setProperty("os.arch", arch)
        }
    }

    @Test
    fun loadShowAndRewardReachDart() {
        ad("init", "appId" to "5001")
        toDart()
        // The extra becomes the slot's media extra and comes back in the reward bundle.
        assertEquals(true, ad("load", "slotId" to "9001", "extra" to "order-7"))
        // Both cache callbacks fire, yet Dart hears of the load once.
        assertEquals(listOf("onAdLoaded"), toDart().map { it.method })
        assertEquals(true, ad("show"))
        val calls = toDart()
        assertEquals(listOf("onAdShow", "onVideoComplete", "onRewardArrived", "onAdClose"), calls.map { it.method })
        val reward = calls[2]
        assertEquals(true, reward.argument<Boolean>("isRewardValid"))
        assertEquals("order-7", reward.argument<String>("extra"))
        // transId is a random UUID, so only its presence is checked.
        assertNotNull(reward.argument<String>("transId"))
        assertEquals(true, ad("destroy"))
    }

    @Test
    fun loadIsRejectedWithoutSlotOrInit() {
        assertEquals(false, ad("load", "slotId" to "9001"))
        // Before init, load answers false with code -2; after init, a missing slotId gives -1.
        assertEquals(-2, toDart().single().argument<Int>("code"))
        ad("init", "appId" to "5001")
        toDart()
        assertEquals(false, ad("load"))
        assertEquals(-1, toDart().single().argument<Int>("code"))
    }

    @Test
    fun loadBeforeStartIsParkedAndIssuedOnce() {
        ad("init", "appId" to "5001")
        // Neither load is drained before the posted start runs; one idle yields readiness then a
        // single onAdLoaded, and the next idle shows nothing left.
        ad("load", "slotId" to "9001")
        ad("load", "slotId" to "9002")
        assertEquals(listOf("onSdkReady", "onAdLoaded"), toDart().map { it.method })
        assertEquals(listOf<String>(), toDart().map { it.method })
    }

    @Test
    fun showNeedsALoadedAdThatIsNotDestroyed() {
        ad("init", "appId" to "5001")
        toDart()
        assertEquals(false, ad("show"))
        ad("load", "slotId" to "9001")
        toDart()
        ad("destroy")
        assertEquals(false, ad("show"))
    }
}

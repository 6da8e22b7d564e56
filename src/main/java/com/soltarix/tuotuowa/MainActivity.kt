/*
 * Hosts the Flutter UI and registers four method channels so Dart can switch the window's
 * soft-input mode, check or request exemption from battery optimization, check or open
 * notification settings, and drive rewarded video ads. The first three channels are answered by
 * private helpers of this activity. Each helper wraps its system call in try/catch and returns a
 * Boolean, so a failure reaches Dart as a value and not as a channel error. The ad channel is
 * handed to a RewardAdBridge, which keeps the same channel to call back into Dart. Unknown method
 * names on any channel get notImplemented.
 */
package com.soltarix.tuotuowa

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import android.view.WindowManager

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/**
 * 软键盘模式切换：
 *
 * - setAdjustNothing: softInputMode=ADJUST_NOTHING，键盘不 resize 窗口。
 * - setAdjustResize:  softInputMode=ADJUST_RESIZE。
 */
class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // The base call registers the app's plugins with this engine. The channels below are then
        // added on the same messenger.
        super.configureFlutterEngine(flutterEngine)

        // ---- 软键盘 ----
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "tuotuowa/softinput")
            .setMethodCallHandler { call, result ->
                when (call.method) {
                    "setAdjustNothing" -> {
                        // Channel handlers run on the main thread, so the window can be changed
                        // directly. ADJUST_NOTHING keeps the Flutter view at full height while the
                        // keyboard is open.
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                        result.success(null)
                    }
                    "setAdjustResize" -> {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                        result.success(null)
                    }
                    else -> result.notImplemented()
                }
            }

        // ---- 电池优化 ----
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "tuotuowa/battery")
            .setMethodCallHandler { call, result ->
                when (call.method) {
                    "requestIgnoreBatteryOptimizations" -> result.success(requestIgnoreBatteryOptimizations())
                    "isIgnoringBatteryOptimizations" -> result.success(isIgnoringBatteryOptimizations())
                    else -> result.notImplemented()
                }
            }

        // ---- 通知权限 ----
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "tuotuowa/settings")
            .setMethodCallHandler { call, result ->
                when (call.method) {
                    "areNotificationsEnabled" -> result.success(areNotificationsEnabled())
                    "openNotificationSettings" -> result.success(openNotificationSettings())
                    else -> result.notImplemented()
                }
            }

        // ---- 激励视频（巨量 SDK）----
        val rewardChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "tuotuowa/rewardad",
        )
        // The bridge gets the channel as well as the activity because it sends SDK events back to
        // Dart by invoking methods on that same channel.
        rewardChannel.setMethodCallHandler(RewardAdBridge(this, rewardChannel))
    }
    
    // 检查通知权限是否已开启
    private fun areNotificationsEnabled(): Boolean {
        return try {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.areNotificationsEnabled()
        } catch (_: Exception) {
            true // 检查失败时默认返回 true
        }
    }
    
    // 打开系统通知设置页面
    private fun openNotificationSettings(): Boolean {
        return try {
            val intent = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Android 8.0+ 直接跳转到通知设置
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                    putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                }
            } else {
                // Android 7.x 及以下跳转到应用详情
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.parse("package:$packageName")
                }
            }
            // NEW_TASK lets the intent start from any context. The true result only means the
            // settings page was launched, not that the user turned anything on.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            true
        } catch (_: Exception) {
            false
        }
    }

    private fun isIgnoringBatteryOptimizations(): Boolean {
        return try {
            val pm = getSystemService(POWER_SERVICE) as PowerManager
            pm.isIgnoringBatteryOptimizations(packageName)
        } catch (_: Exception) {
            // On failure Dart sees false, the same answer as "not exempt".
            false
        }
    }

    private fun requestIgnoreBatteryOptimizations(): Boolean {
        return try {
            val pm = getSystemService(POWER_SERVICE) as PowerManager
            // The system prompt is only launched when the app is not already exempt, so calling
            // this again after the user has accepted shows nothing.
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                    data = Uri.parse("package:$packageName")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(intent)
            }
            // 系统对话框的结果无法同步拿到，这里直接返回当前状态。
            isIgnoringBatteryOptimizations()
        } catch (_: Exception) {
            false
        }
    }

}

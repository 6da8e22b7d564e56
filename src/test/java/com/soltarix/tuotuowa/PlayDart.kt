/*
 * The start, not a test: creates MainActivity under Robolectric (the host) with the project's
 * manifest, then plays the Dart side from the file that -Dcalls names and prints what comes back.
 * It asserts nothing, and the plain test run leaves it out. Each line of the file is either
 *   CHANNEL METHOD [JSON object of arguments]
 * or sets, as a phone's user would, the system state that the app reads:
 *   set notifications on|off
 *   set battery-exemption on|off
 */
package com.soltarix.tuotuowa

import android.app.NotificationManager
import android.os.Looper
import android.os.PowerManager
import android.view.WindowManager.LayoutParams

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlayDart {

    @Test
    fun play() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        val adjustNames = mapOf(
            LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED to "unspecified",
            LayoutParams.SOFT_INPUT_ADJUST_RESIZE to "adjustResize",
            LayoutParams.SOFT_INPUT_ADJUST_PAN to "adjustPan",
            LayoutParams.SOFT_INPUT_ADJUST_NOTHING to "adjustNothing",
        )
        fun adjust() = adjustNames[activity.window.attributes.softInputMode and LayoutParams.SOFT_INPUT_MASK_ADJUST]
        for (line in File(System.getProperty("calls")).readLines().map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $line")
            val words = line.split(Regex("\\s+"), limit = 3)
            val mode = adjust()
            if (words[0] == "set") {
                val on = words.getOrNull(2) == "on"
                when (words.getOrNull(1)) {
                    "notifications" -> shadowOf(activity.getSystemService(NotificationManager::class.java))
                        .setNotificationsEnabled(on)
                    "battery-exemption" -> shadowOf(activity.getSystemService(PowerManager::class.java))
                        .setIgnoringBatteryOptimizations(activity.packageName, on)
                    else -> println("  unknown setting")
                }
            } else {
                val json = JSONObject(words.getOrElse(2) { "{}" })
                val arguments = json.keys().asSequence().associateWith { json.get(it) }
                println("  answer: ${messenger.sendFromDart(words[0], words.getOrElse(1) { "" }, arguments)}")
            }
            // Runs what the app and the SDK stand-in posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle()
            if (adjust() != mode) println("  window soft-input mode: ${adjust()}")
            messenger.toDart.forEach { println("  to Dart: ${it.method} ${it.arguments}") }
            messenger.toDart.clear()
            generateSequence { shadowOf(activity).nextStartedActivity }.forEach { intent ->
                val extras = intent.extras?.let { bundle -> bundle.keySet().associateWith { bundle.get(it) } }
                println("  started: ${intent.action} data=${intent.data} extras=$extras")
            }
        }
    }
}

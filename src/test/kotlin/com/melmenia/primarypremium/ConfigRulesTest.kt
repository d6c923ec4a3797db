/*
 * Checks the rules for settings sent from the phone to the watch. It covers the string converters
 * that turn phone values into the watch's stored numbers, the names given to notification
 * statuses, and the data-layer listener that applies a setting only when both its path section and
 * its request code match. Settings are read back through PreferencesManager, so its defaults show
 * when a message was ignored.
 */
package com.melmenia.primarypremium

import android.app.Application
import android.content.Intent
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.melmenia.primarypremium.config.toDistanceUnit
import com.melmenia.primarypremium.config.toNotificationStatusString
import com.melmenia.primarypremium.config.toScreenTime
import com.melmenia.primarypremium.config.toShowTap
import com.melmenia.primarypremium.config.toTimeFormat
import com.melmenia.primarypremium.config.toWeatherUnit
import com.melmenia.primarypremium.utility.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfigRulesTest {

    /** The phone sends one setting to the watch over the data layer, as SettingsFragment does. */
    private fun send(section: String, code: Int, key: String, value: String) {
        // The item path is the config prefix plus the section, and the data map carries the
        // request code beside one setting key and its string value.
        val request = PutDataMapRequest.create("/watch_face_config/primary$section")
        request.dataMap.putInt("REQUEST_CODE", code)
        request.dataMap.putString(key, value)
        Wearable.getDataClient(Host.context).putDataItem(request.asPutDataRequest())
        // Each send calls Host.idle() before returning, so the assertions read the store after the
        // listener has handled the item.
        Host.idle()
    }

    @Test
    fun phoneValuesConvertToWatchSettingsOrFallBack() {
        val screenTimes = listOf("5", "10", "15", "20", "30", "60", " 15 ", "45", "")
        // Surrounding spaces are trimmed first, so " 15 " gives 15, and values outside the known
        // list, such as 45 or an empty string, fall back to 5.
        assertEquals(listOf(5, 10, 15, 20, 30, 60, 15, 5, 5), screenTimes.map { it.toScreenTime() })
        // Only the "12h" form gives 12; a bare "12" falls back to 24.
        assertEquals(listOf(12, 12, 24, 24), listOf("12h", " 12h ", "24h", "12").map { it.toTimeFormat() })
        assertEquals(listOf(1, 1, 2, 2), listOf("1", " 1", "0", "").map { it.toShowTap() })
        assertEquals(listOf(1, 1, 2), listOf("Mile", " mile ", "Kilometer").map { it.toDistanceUnit() })
        // An empty weather unit falls back to 1 (Fahrenheit), while an unsaved PreferencesManager
        // unit reads as 2.
        assertEquals(listOf(2, 2, 1, 1), listOf("Celsius", "CELSIUS ", "Fahrenheit", "").map { it.toWeatherUnit() })
    }

    @Test
    fun notificationStatusNamesTopBottomNoneAndBothForTheRest() {
        val names = listOf(1, 2, 4, 3, 0).map { it.toNotificationStatusString(Host.context) }
        // Code 3 and the unlisted 0 both get the name for top and bottom.
        assertEquals(listOf("Top only", "Bottom only", "None", "Top and bottom", "Top and bottom"), names)
    }

    @Test
    fun listenerAppliesEachPathAndCode() {
        send("/settings/basic", 1001, "SCREEN_TIME", "30")
        send("/settings/basic", 1002, "HOUR_FORMAT", "12h")
        send("/settings/basic", 1003, "TAP_INDICATOR", "1")
        send("/settings/fit", 2001, "DISTANCE_UNIT", "Mile")
        send("/settings/weather", 3001, "WEATHER_UNIT", "Fahrenheit")
        val context = Host.context
        assertEquals(30, PreferencesManager.getScreenTime(context))
        assertEquals(12, PreferencesManager.getTimeFormat(context))
        assertEquals(1, PreferencesManager.shouldShowTap(context))
        assertEquals(1, PreferencesManager.getDistanceUnit(context))
        assertEquals(1, PreferencesManager.getWeatherUnit(context))

        // Code 1234 under the other section opens a view intent for this app's own store details
        // page.
        send("/settings/other", 1234, "REMOTE_INSTALL", "1")
        val store = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${context.packageName}", store.dataString)
    }

    @Test
    fun codesOnAnotherPathOrUnknownChangeNothing() {
        // Each message pairs a valid code with the wrong section, uses an unknown code, or uses an
        // unknown section, so every setting keeps its default.
        send("/settings/fit", 1001, "SCREEN_TIME", "30")
        send("/settings/basic", 2001, "DISTANCE_UNIT", "Mile")
        send("/settings/weather", 1002, "HOUR_FORMAT", "12h")
        send("/settings/basic", 4242, "HOUR_FORMAT", "12h")
        send("/settings/unknown", 3001, "WEATHER_UNIT", "Fahrenheit")
        val context = Host.context
        assertEquals(5, PreferencesManager.getScreenTime(context))
        assertEquals(2, PreferencesManager.getDistanceUnit(context))
        assertEquals(24, PreferencesManager.getTimeFormat(context))
        assertEquals(2, PreferencesManager.getWeatherUnit(context))
    }
}

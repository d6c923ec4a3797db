/*
 * Holds the steps the watch tests share and checks each of the face's screens through the engine
 * itself. Frame is a 454 px canvas that records every text drawn on it while still drawing, so a
 * test can assert on both the strings and the pixels of one onDraw. Settings change by building
 * the settings activity and tapping a row by its id; premium is bought the same way after a
 * purchase is recorded, so premium tests call buyPremium and then check the premium behaviour on a
 * face already built. Chronometer and timer state is also checked to survive a new FaceHost.
 */
package com.melmenia.primarypremium

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.BatteryManager
import android.os.Vibrator
import android.provider.AlarmClock
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ch.soon.weather.TestWeatherServer
import com.android.billingclient.api.PurchaseStore
import com.melmenia.primarypremium.config.Config
import com.melmenia.primarypremium.config.activitiy.ActivityConfig
import com.melmenia.primarypremium.config.activitiy.ConfigOptionChooserActivity
import com.melmenia.primarypremium.config.getConfigs
import com.melmenia.primarypremium.model.BatteryStat
import com.melmenia.primarypremium.utility.BatteryUtility
import com.melmenia.primarypremium.utility.PreferencesManager
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.TimeZone
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The steps these tests share: a frame of the face, a tap on a settings row, buying premium. */
internal object WatchSteps {
    /** A frame of the face, with the texts drawn on it in order. */
    class Frame(val bitmap: Bitmap = Bitmap.createBitmap(454, 454, Bitmap.Config.ARGB_8888)) : Canvas(bitmap) {
        /**
         * Texts in draw order; shown joins them with no separator, so tests compare whole screen
         * strings.
         */
        val texts = ArrayList<String>()
        val shown get() = texts.joinToString("")
        /**
         * Each overload records only the drawn range, then draws as usual so the bitmap still gets
         * the pixels.
         */
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            texts += text
            super.drawText(text, x, y, paint)
        }
        override fun drawText(text: String, start: Int, end: Int, x: Float, y: Float, paint: Paint) {
            texts += text.substring(start, end)
            super.drawText(text, start, end, x, y, paint)
        }
        override fun drawText(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) {
            texts += text.subSequence(start, end).toString()
            super.drawText(text, start, end, x, y, paint)
        }
    }

    /**
     * The Robolectric application the host runs in; tests start activities and read started
     * intents through it.
     */
    val app get() = Host.context as Application

    /**
     * One onDraw of the engine onto a fresh 454 × 454 frame.
     */
    fun frame(face: FaceHost) = Frame().also { face.engine.onDraw(it, Rect(0, 0, 454, 454)) }

    /** The temperature the face shows in that unit, or null while it shows "-". */
    fun temperature(face: FaceHost, unit: String) =
        frame(face).texts.single { it.endsWith(unit) }.removeSuffix(unit).toIntOrNull()

    /** The face on the screen that shows the weather, with the device at that place. */
    fun faceWithWeatherAt(lat: Double, lon: Double): FaceHost {
        TestWeatherServer.start()
        Host.setDeviceLocation(lat, lon)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        return FaceHost().also { it.nextScreen() }
    }

    /** Waits until the face shows the Fahrenheit figure of that Celsius temperature. */
    fun waitForFahrenheitOf(face: FaceHost, celsius: Int) = Host.waitFor("the temperature in °F") {
        // Celsius is rounded before conversion, so the shown °F can be off by 0.9 from that and
        // 0.5 more from its own rounding, both within 2; for 22 °C the target is 22 × 1.8 + 32 =
        // 71.6.
        temperature(face, "°F")?.let { abs(it - (celsius * 1.8 + 32)) < 2 } == true
    }

    /** The user taps the row with that id in a settings list (rows as the screen builds them). */
    fun tapRow(list: RecyclerView, rows: List<Config>, id: Int) {
        // Rows are found by their id, not their position; positions follow the list built by the
        // caller's config function.
        val position = rows.indexOfFirst { it.id == id }
        list.scrollToPosition(position)
        // Measuring and laying out at the list's own size makes the RecyclerView bind the row it
        // scrolled to, so findViewHolderForAdapterPosition can return it.
        val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        list.measure(exactly(list.width), exactly(list.height))
        list.layout(0, 0, list.width, list.height)
        // The click goes to the row's item layout, and idling then runs what the click queued.
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.itemLayout).performClick()
        Host.idle()
    }

    /** The user taps buy in the watch's settings and pays in the store. */
    fun buyPremium() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val config = Robolectric.buildActivity(ActivityConfig::class.java).setup().get()
        // The purchase is recorded before the buy row is tapped, so the billing flow that tap
        // starts finds it.
        PurchaseStore.recordPurchase("primary_premium")
        tapRow(config.findViewById(R.id.recyclerView), getConfigs(config), 800)
        // check throws if the tap did not set premium in preferences, failing the test at this
        // point.
        check(PreferencesManager.getPremiumStatus(app))
    }

    /**
     * The request code picks which options list the chooser shows: 905 for Fit and 611 for weather
     * in these tests.
     */
    fun chooser(request: Int) = Robolectric.buildActivity(ConfigOptionChooserActivity::class.java,
        Intent().putExtra(ConfigOptionChooserActivity.EXTRA_REQ, request)).setup().get()
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatchScreensTest {
    private val app = WatchSteps.app

    @After
    fun clearStore() = PurchaseStore.clear()

    /**
     * Screens count from home: 2 is the battery, 3 the chronometer and 4 the timer.
     */
    private fun FaceHost.show(screen: Int) = repeat(screen) { nextScreen() }

    private fun FaceHost.shown() = WatchSteps.frame(this).shown

    @Test
    fun homeDrawsTheTimeInTheChosenHourFormatAndTheBatteryLevel() {
        // A zone where it is now 15 o'clock.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (39 - ZonedDateTime.now(ZoneOffset.UTC).hour) % 24))
        Host.context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100))
        val face = FaceHost()
        Host.idle()
        val home = WatchSteps.frame(face).texts
        // The first three texts make up the hour and its colon; no pm is drawn in 24-hour mode.
        assertEquals("15:", home.take(3).joinToString(""))
        assertTrue(home.contains("57"))
        assertFalse(home.contains("pm"))

        val config = Robolectric.buildActivity(ActivityConfig::class.java).setup().get()
        // After row 200 of the watch settings, 15 o'clock is drawn as 03 with pm.
        WatchSteps.tapRow(config.findViewById(R.id.recyclerView), getConfigs(config), 200)
        val home12 = WatchSteps.frame(face).texts
        assertEquals("O3:", home12.take(3).joinToString(""))
        assertTrue(home12.contains("pm"))
    }

    @Test
    fun batteryScreenSendsAFreeTapToBuyingDrawsThePremiumGraphFromTheStatsAndRecordsEachNewLevel() {
        val face = FaceHost()
        face.show(2)
        // Without premium a placeholder graph is drawn where the premium graph goes.
        assertTrue("buy graph", WatchSteps.frame(face).bitmap.getPixel(227, 330) != Color.BLACK)
        face.tap(227, 342)
        val buy = shadowOf(app).nextStartedActivity
        assertEquals(ActivityConfig::class.java.name, buy.component!!.className)
        // The tap opens the settings with auto_buy set rather than buying on the watch.
        assertTrue(buy.getBooleanExtra("auto_buy", false))

        WatchSteps.buyPremium()
        val now = System.currentTimeMillis()
        val hour = 3_600_000L
        // Stats 6.5 h, 3 h and 0 h old; the 6.5 h span reads 6h.
        listOf(now - 13 * hour / 2 to 90, now - 3 * hour to 70, now to 40)
            .forEach { (time, level) -> BatteryUtility(app).saveBatteryStats(BatteryStat(time, level)) }
        val graph = WatchSteps.frame(face)
        assertTrue(graph.texts.contains("6h"))
        // The last stat's dot: the graph's right end, 40 % up its 65 px.
        assertEquals(Color.parseColor("#5869fa"), graph.bitmap.getPixel(351, 377 - 26))

        // Each broadcast with a new level adds a stat; an unchanged level adds none.
        listOf(91, 77, 58, 46, 46).forEach { app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, it)) }
        // The broadcasts are handled once the main looper is idled; the stats then end 91, 77, 58,
        // 46, after the three saved above.
        Host.idle()
        assertEquals(listOf(90, 70, 40, 91, 77, 58, 46), BatteryUtility(app).getBatteryStats().map { it.batteryPercentage })
    }

    @Test
    fun chronometerRunsPausesLapsAndResetsWithPremiumAndKeepsItsStateInANewEngine() {
        var face = FaceHost()
        face.show(3)
        val play = 227 to 347
        // Without premium the play tap only shows a toast.
        face.tap(play.first, play.second)
        assertEquals("Buy premium to use ", ShadowToast.getTextOfLatestToast())
        WatchSteps.buyPremium()

        // The chronometer's time is drawn last, its zeros as O.
        fun FaceHost.time() = shown().takeLast(8).replace("O", "0")
        face.draw()
        face.tap(play.first, play.second)
        // The face runs on real time, so the test sleeps for the time to advance.
        Thread.sleep(50)
        face.draw()
        val running = face.time()
        // Fixed-width digit strings compare in time order.
        assertTrue(running, running > "00:00:00")
        face.tap(play.first, play.second)
        face.draw()
        val paused = face.time()
        Thread.sleep(50)
        assertEquals(paused, face.time())
        // A lap of the paused time.
        face.tap(125, 345)

        face = FaceHost()
        face.show(3)
        // The new engine shows the saved lap with its zeros as 0, then the paused time with its
        // zeros as O.
        assertEquals("1.     $paused" + paused.replace("0", "O"), face.shown())
        face.tap(play.first, play.second)
        Thread.sleep(50)
        face.draw()
        assertTrue(face.time() > paused)
        // Reset clears both the time and the laps, leaving only the zero time.
        face.tap(329, 345)
        assertEquals("OO:OO:OO", face.shown())
    }

    @Test
    fun timerStartsFromTheSetTimeAndEndsRedAndVibrating() {
        shadowOf(app).grantPermissions(Manifest.permission.VIBRATE)
        var face = FaceHost()
        face.show(4)
        face.tap(329, 152)
        assertEquals("Buy premium to use ", ShadowToast.getTextOfLatestToast())
        WatchSteps.buyPremium()

        face.draw()
        // One tap of the seconds arrow sets the timer to 1 s.
        face.tap(329, 152)
        assertEquals("OO:OO:O1", face.shown())
        face = FaceHost()
        face.show(4)
        face.draw()
        face.tap(229, 377)
        // A new engine reads back the 1 s set on the old one.
        assertEquals("a new engine starts from the set time", "OO:OO:O1", face.shown())
        // Longer than the 1 s set, so the next draw reaches the end.
        Thread.sleep(1100)
        face.draw()
        val ended = WatchSteps.frame(face)
        assertEquals("OO:OO:OO", ended.shown)
        val index = ended.bitmap.getPixel(227, 10)
        // The mark near the top centre is strongly red: red above 200, green below 120; the hex
        // string is the failure message.
        assertTrue(Integer.toHexString(index), Color.red(index) > 200 && Color.green(index) < 120)
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
    }

    @Test
    fun alarmWrapsItsHourAndSetsTheClockAppsAlarmAtTheClockHourOfTheShownAmPmTime() {
        val clock = ComponentName("com.example.clock", "com.example.clock.SetAlarm")
        shadowOf(app.packageManager).addActivityIfNotPresent(clock)
        shadowOf(app.packageManager).addIntentFilterForActivity(clock,
            IntentFilter(AlarmClock.ACTION_SET_ALARM).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val face = FaceHost()
        // One move back from home is the alarm screen.
        face.previousScreen()
        val hourUp = 177 to 150
        face.tap(hourUp.first, hourUp.second)
        assertEquals("Buy premium to use ", ShadowToast.getTextOfLatestToast())
        WatchSteps.buyPremium()
        // Saved directly to preferences after buying, so the alarm screen draws am and pm.
        PreferencesManager.saveTimeFormat(app, 12)

        face.tap(177, 305)
        assertEquals("12:OOam", face.shown())
        repeat(4) { face.tap(hourUp.first, hourUp.second) }
        face.tap(277, 305)
        face.tap(362, 227)
        // 03:59 pm is sent as hour 15, minute 59.
        assertEquals("O3:59pm", face.shown())
        face.tap(227, 372)
        val alarm = shadowOf(app).nextStartedActivity
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.action)
        assertEquals(15, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1))
        assertEquals(59, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1))

        // Nine more hour-ups from 3 reach 12 pm, which is sent as 12.
        repeat(9) { face.tap(hourUp.first, hourUp.second) }
        assertEquals("12:59pm", face.shown())
        face.tap(227, 372)
        assertEquals(12, shadowOf(app).nextStartedActivity.getIntExtra(AlarmClock.EXTRA_HOUR, -1))
        // Switching to am turns 12 into hour 0.
        face.tap(362, 227)
        face.tap(227, 372)
        assertEquals("12 am", 0, shadowOf(app).nextStartedActivity.getIntExtra(AlarmClock.EXTRA_HOUR, -1))
    }
}

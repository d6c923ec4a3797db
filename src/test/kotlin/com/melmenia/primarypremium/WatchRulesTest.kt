/*
 * Tests the chronometer, timer, alarm and battery screens as standalone IScreen objects rather
 * than through the face. Each test buys premium, builds its screen, draws it into a
 * WatchSteps.Frame at a Calendar the test moves forward, and taps it at fixed face coordinates
 * through onClick. The drawn text is read back to check limits, wrapping and rounding, and started
 * activities and the vibrator are read through Robolectric shadows.
 */
package com.melmenia.primarypremium

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Vibrator
import android.provider.AlarmClock
import com.android.billingclient.api.PurchaseStore
import com.melmenia.primarypremium.alarm.AlarmScreen
import com.melmenia.primarypremium.battery.BatteryScreen
import com.melmenia.primarypremium.chronometer.ChronometerScreen
import com.melmenia.primarypremium.model.BatteryStat
import com.melmenia.primarypremium.screen.IScreen
import com.melmenia.primarypremium.timer.TimerScreen
import com.melmenia.primarypremium.utility.BatteryUtility
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The rules of the screens' taps and painters, on screens drawn at a clock the test moves. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatchRulesTest {
    private val app = WatchSteps.app
    /**
     * The time each frame is drawn at; tests move it forward instead of sleeping.
     */
    private val clock = Calendar.getInstance()
    private val hour = 3_600_000L

    @After
    fun clearStore() = PurchaseStore.clear()

    /**
     * Draws the screen at the test's clock into a new frame, so each call reads the state as of
     * that time.
     */
    private fun IScreen.frame() = WatchSteps.Frame().also { drawScreen(it, clock, false, null) }

    private fun IScreen.shown() = frame().shown

    private fun IScreen.tap(x: Int, y: Int) = onClick(x.toFloat(), y.toFloat())

    /** A screen of a 454 px face, for a premium user, drawn once. */
    private fun <T : IScreen> premium(screen: () -> T): T {
        // Built for its effect on the app before the screen exists; the instance itself is not
        // kept.
        FaceHost()
        WatchSteps.buyPremium()
        return screen().also { it.frame() }
    }

    @Test
    fun chronometerStopsAt59_59_99OnceTheHourIsReachedOrPassed() {
        val chrono = premium { ChronometerScreen(app) }
        // Each round resets, starts and advances by its span: 3,598,990 ms is 59 min 58.99 s,
        // shown as minutes, seconds and hundredths; 3,599,500 and 3,630,000 ms both read 59:59:99.
        for ((elapsed, shown) in listOf(3_598_990L to "59:58:99", 3_599_500L to "59:59:99", 3_630_000L to "59:59:99")) {
            chrono.tap(329, 345)
            chrono.tap(227, 347)
            clock.timeInMillis += elapsed
            chrono.frame()
            assertEquals(shown, chrono.shown())
        }
        clock.timeInMillis += 60_000
        chrono.frame()
        assertEquals("stopped", "59:59:99", chrono.shown())
    }

    @Test
    fun chronometerRecordsLapsOnlyOnceStartedAndListsTheLastThreeWithTheirNumbers() {
        val chrono = premium { ChronometerScreen(app) }
        // A lap tap before starting records nothing, and the time stays at zero with its zeros
        // drawn as O.
        chrono.tap(125, 345)
        assertEquals("OO:OO:OO", chrono.shown())
        chrono.tap(227, 347)
        repeat(5) {
            clock.timeInMillis += 1000
            chrono.frame()
            chrono.tap(125, 345)
        }
        // Laps are drawn before the time; after five laps one second apart only laps 3 to 5 are
        // listed, each with its number.
        assertEquals(listOf("3.     00:03:00", "4.     00:04:00", "5.     00:05:00"), chrono.frame().texts.take(3))
    }

    @Test
    fun chronometerResumedInANewScreenStillLeavesOutItsEarlierPause() {
        val chrono = premium { ChronometerScreen(app) }
        chrono.tap(227, 347)
        clock.timeInMillis += 1000
        chrono.tap(227, 347)
        // Sixty paused seconds lie between two running seconds, so a new screen built afterwards
        // shows 2 s, not 62 s.
        clock.timeInMillis += 60_000
        chrono.tap(227, 347)
        clock.timeInMillis += 1000
        val again = ChronometerScreen(app).apply { frame() }
        assertEquals("OO:O2:OO", again.shown())
    }

    @Test
    fun timerArrowsStopAtZeroAndWrapPastTheirTop() {
        val timer = premium { TimerScreen(app) }
        // Seconds down at zero stays at zero.
        timer.tap(329, 302)
        assertEquals("OO:OO:OO", timer.shown())
        // 99 hour taps reach 99, and 60 minute taps from zero climb to 59 and wrap back to 0.
        repeat(99) { timer.tap(127, 152) }
        repeat(60) { timer.tap(229, 152) }
        timer.tap(329, 152)
        assertEquals("99:OO:O1", timer.shown())
        // One more hour tap wraps 99 to 0; minutes down at 0 stays 0.
        timer.tap(127, 152)
        timer.tap(229, 302)
        assertEquals("OO:OO:O1", timer.shown())
    }

    @Test
    fun timerDoesNotStartFromZero() {
        val timer = premium { TimerScreen(app) }
        // Play with every field at zero is ignored, so the minute arrow still edits.
        timer.tap(229, 377)
        timer.tap(229, 152)
        assertEquals("still editable", "OO:O1:OO", timer.shown())
    }

    @Test
    fun timerRoundsTheTimeLeftUpToAWholeSecond() {
        val timer = premium { TimerScreen(app) }
        timer.tap(229, 152)
        timer.tap(329, 152)
        timer.tap(229, 377)
        // The timer is set to 61 s: 60.5 s left rounds up to 61, 59.5 s to 60 and 58.5 s to 59.
        for ((elapsed, shown) in listOf(500L to "OO:O1:O1", 1000L to "OO:O1:OO", 1000L to "OO:OO:59")) {
            clock.timeInMillis += elapsed
            timer.frame()
            assertEquals(shown, timer.shown())
        }
    }

    @Test
    fun timerEndIsClearedByTheNextPlayTap() {
        shadowOf(app).grantPermissions(android.Manifest.permission.VIBRATE)
        val timer = premium { TimerScreen(app) }
        timer.tap(329, 152)
        timer.tap(229, 377)
        clock.timeInMillis += 1000
        // The end is reached by drawing once after the second has passed; the pixel is read from a
        // later frame.
        timer.frame()
        // Near the top centre the ended timer draws red.
        assertTrue(Color.red(timer.frame().bitmap.getPixel(227, 10)) > 200)
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        assertTrue(vibrator.isVibrating)

        // Play after the end stops the vibration and clears the red.
        timer.tap(229, 377)
        assertFalse(vibrator.isVibrating)
        assertEquals(0, Color.red(timer.frame().bitmap.getPixel(227, 10)))
    }

    @Test
    fun alarmHourWrapsBetween0And23In24HourModeAndMinutesBetween0And59() {
        val alarm = premium { AlarmScreen(app) }
        // Hour down from 0 wraps to 23 and hour up back to 0; minute down from 0 wraps to 59 and
        // minute up back to 0.
        alarm.tap(177, 305)
        assertEquals("23:OO", alarm.shown())
        alarm.tap(177, 150)
        alarm.tap(277, 305)
        assertEquals("OO:59", alarm.shown())
        alarm.tap(277, 150)
        assertEquals("OO:OO", alarm.shown())
    }

    @Test
    fun alarmIn24HourModeSendsTheHourAsSetWhateverTheAmPmButtonSays() {
        val clockApp = ComponentName("com.example.clock", "com.example.clock.SetAlarm")
        shadowOf(app.packageManager).addActivityIfNotPresent(clockApp)
        // A clock app that answers ACTION_SET_ALARM in the default category, so the alarm screen
        // finds an activity to start.
        shadowOf(app.packageManager).addIntentFilterForActivity(clockApp,
            IntentFilter(AlarmClock.ACTION_SET_ALARM).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val alarm = premium { AlarmScreen(app) }
        repeat(3) { alarm.tap(177, 150) }
        // In 24-hour mode the am/pm button leaves the shown time as it was.
        alarm.tap(362, 227)
        assertEquals("O3:OO", alarm.shown())
        alarm.tap(227, 372)
        assertEquals(3, shadowOf(app).nextStartedActivity.getIntExtra(AlarmClock.EXTRA_HOUR, -1))
        // Four hour-downs go 3, 2, 1, 0, 23.
        repeat(4) { alarm.tap(177, 305) }
        assertEquals("23:OO", alarm.shown())
        alarm.tap(227, 372)
        assertEquals(23, shadowOf(app).nextStartedActivity.getIntExtra(AlarmClock.EXTRA_HOUR, -1))
    }

    @Test
    fun alarmWithoutAClockAppStartsNothing() {
        val alarm = premium { AlarmScreen(app) }
        // No activity handles the set-alarm intent here, so the tap starts nothing.
        alarm.tap(227, 372)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun batteryGraphSpanIsZeroHoursForOneStatAndADayFrom23Hours() {
        val battery = premium { BatteryScreen(app) }
        // The only text of digits followed by h is the graph's span; single fails if there are
        // none or several.
        fun span() = battery.frame().texts.single { it.matches(Regex("\\d+h")) }
        val now = System.currentTimeMillis()
        // One stat 23.5 h old gives a span of 0h; with a second stat at now the 23.5 h gap reads
        // 24h.
        BatteryUtility(app).saveBatteryStats(BatteryStat(now - 23 * hour - hour / 2, 80))
        assertEquals("0h", span())
        BatteryUtility(app).saveBatteryStats(BatteryStat(now, 30))
        assertEquals("24h", span())
    }
}

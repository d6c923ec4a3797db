/*
 * Checks how data reaches the watch face's sports and weather screens in Robolectric: Fit figures
 * read once the user grants a Fit account, complication data delivered to the engine, and weather
 * fetched from a local test server on a time tick. Each test builds a FaceHost, moves it to the
 * screen under test and reads the texts one onDraw produces through WatchSteps.frame. Premium,
 * bought through WatchSteps.buyPremium, must be in place before the Fit figures or complications
 * appear. Settings are changed by tapping rows in ConfigOptionChooserActivity, and the same face
 * is read again afterwards without being rebuilt.
 */
package com.melmenia.primarypremium

import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.ComplicationText
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.PurchaseStore
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.gson.Gson
import com.melmenia.primarypremium.config.activitiy.ComSetupActivity
import com.melmenia.primarypremium.config.activitiy.FitPermissionActivity
import com.melmenia.primarypremium.config.getFitSettings
import com.melmenia.primarypremium.config.getWeatherSettings
import com.melmenia.primarypremium.utility.PreferencesManager
import com.melmenia.primarypremium.weather.model.CurrentWeather
import java.time.Duration
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlin.math.roundToInt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import weatherserver.WeatherModel

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatchSportsTest {
    private val app = WatchSteps.app

    /**
     * Runs after each test, so the next one starts from an empty purchase store.
     */
    @After
    fun clearStore() = PurchaseStore.clear()

    /**
     * The last three texts of a frame are the sports figures, read by the asserts below in the
     * order steps, distance, calories.
     */
    private fun FaceHost.texts() = WatchSteps.frame(this).texts

    @Test
    fun sportsScreenShowsTheFitFiguresOfTheChosenSourceToPremiumOnly() {
        val face = FaceHost()
        // One move from home is the sports screen.
        face.nextScreen()
        // Before premium the three figure slots each hold an underscore.
        assertEquals(listOf("_", "_", "_"), face.texts().takeLast(3))
        // A tap on the figures without premium only shows a toast asking the user to buy.
        face.tap(147, 367)
        assertEquals(app.getString(R.string.get_premium_for_fit_data), ShadowToast.getTextOfLatestToast())
        WatchSteps.buyPremium()

        // On a time tick the face asks for a Fit account: the user signs in and consents.
        face.engine.onTimeTick()
        // Idling lets the tick's request for a Fit account start its screen.
        Host.idle(Duration.ofSeconds(2))
        // Other activities may have been started as well; the sequence drains them until the Fit
        // permission screen turns up, and first throws if it never does.
        val asked = generateSequence { shadowOf(app).nextStartedActivity }
            .first { it.component?.className == FitPermissionActivity::class.java.name }
        val fit = Robolectric.buildActivity(FitPermissionActivity::class.java, asked).setup().get()
        fit.findViewById<View>(R.id.login).performClick()
        // The login tap opens two screens in turn; both are answered so the account ends up signed
        // in and granted.
        Host.answerStartedScreen(fit)
        Host.answerStartedScreen(fit)
        // The history client of the account just signed in; the points inserted here are what the
        // next tick reads, and 2500 m of distance is later shown as 2.50 km.
        val history = Fitness.getHistoryClient(app, GoogleSignIn.getLastSignedInAccount(app)!!)
        listOf(Triple(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 1234f),
            Triple(DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE, 2500f),
            Triple(DataType.TYPE_CALORIES_EXPENDED, Field.FIELD_CALORIES, 321.5f)).forEach { (type, field, value) ->
            history.insertData(DataSet.create(type).apply { add(createDataPoint().apply { getValue(field).setFloat(value) }) })
        }
        face.engine.onTimeTick()
        // waitFor keeps checking until the three figures match, since they need not be on the face
        // right after the tick.
        Host.waitFor("the watch's Fit figures") { face.texts().takeLast(3) == listOf("1234", "2.50 km", "321.5") }

        // Request 905 opens the Fit settings; rows are looked up by id in the list that
        // getFitSettings builds for that screen.
        val fitSettings = WatchSteps.chooser(905)
        val rows = fitSettings.findViewById<RecyclerView>(R.id.settingView)
        WatchSteps.tapRow(rows, getFitSettings(fitSettings), 300)
        // 1.55 is 2.5 km in miles (2.5 × 0.621 ≈ 1.55), the figure the face shows once row 300 is
        // tapped, with no new tick.
        assertEquals("1.55 m", face.texts().takeLast(2).first())
        WatchSteps.tapRow(rows, getFitSettings(fitSettings), 602)
        // After row 602 every figure is zero, because the source chosen there holds none of the
        // inserted data.
        assertEquals(listOf("0", "0.00 m", "0.0"), face.texts().takeLast(3))
    }

    @Test
    fun sportsScreenDrawsADeliveredComplicationWithPremiumAndSendsItsTapAction() {
        val face = FaceHost()
        face.nextScreen()
        // The intent's action is the mark the started activity is checked for after the tap.
        val open = PendingIntent.getActivity(app, 0, Intent("com.example.OPEN_HEART_RATE"), PendingIntent.FLAG_IMMUTABLE)
        // Complication id 2 gets short text with a tap action; without premium it must not be
        // drawn.
        face.engine.onComplicationDataUpdate(2, ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
            .setShortText(ComplicationText.plainText("72 bpm")).setTapAction(open).build())
        assertFalse(face.texts().contains("72 bpm"))
        WatchSteps.buyPremium()

        // Buying premium alone makes the data already delivered appear, with no new update.
        assertTrue(face.texts().contains("72 bpm"))
        // The tap at the complication's place sends its PendingIntent, which Robolectric records
        // as a started activity.
        face.tap(307, 367)
        assertEquals("com.example.OPEN_HEART_RATE", shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun complicationChosenInTheSetupScreenIsSavedAndDrawn() {
        val locked = Robolectric.buildActivity(ComSetupActivity::class.java).setup().get()
        locked.findViewById<View>(R.id.left_complication).performClick()
        assertEquals(app.getString(R.string.get_premium_for_complication), ShadowToast.getTextOfLatestToast())
        // Without premium the tap starts no provider chooser for a result.
        assertNull(shadowOf(locked).nextStartedActivityForResult)
        WatchSteps.buyPremium()

        val setup = Robolectric.buildActivity(ComSetupActivity::class.java).setup().get()
        setup.findViewById<View>(R.id.left_complication).performClick()
        // With premium the tap starts a chooser for a result; answering it saves the chosen
        // provider.
        Host.answerStartedScreen(setup)
        // A freshly built setup screen shows the left complication's background once it has read
        // back the saved choice, which may finish after setup returns.
        val reopened = Robolectric.buildActivity(ComSetupActivity::class.java).setup().get()
        Host.waitFor("the chosen provider") {
            reopened.findViewById<View>(R.id.left_complication_background).visibility == View.VISIBLE
        }

        val face = FaceHost()
        face.nextScreen()
        val open = PendingIntent.getActivity(app, 0, Intent("com.example.OPEN_DISTANCE"), PendingIntent.FLAG_IMMUTABLE)
        // Data for complication id 1 is drawn and its tap action sent, as for id 2 in the test
        // above.
        face.engine.onComplicationDataUpdate(1, ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
            .setShortText(ComplicationText.plainText("5 km")).setTapAction(open).build())
        assertTrue(face.texts().contains("5 km"))
        face.tap(307, 367)
        assertEquals("com.example.OPEN_DISTANCE", shadowOf(app).nextStartedActivity.action)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatchWeatherTest {

    @Test
    fun aTimeTickBringsTheServersTemperatureToTheFaceInTheChosenUnit() {
        // A place where it is now 22 o'clock under the stand-in server's clear sky.
        val lon = (Math.floorMod(22 - ZonedDateTime.now(ZoneOffset.UTC).hour + 11, 24) - 11) * 15.0
        // Latitudes from -4.0 to 4.0 in 0.1 steps are tried until the server's model has cloud
        // cover below 0.1 now, so the clear night icon is expected; first throws if none
        // qualifies.
        val lat = (-40..40).map { it / 10.0 }.first { WeatherModel(it, lon).at(System.currentTimeMillis() / 1000).cloudCover < 0.1 }
        val face = WatchSteps.faceWithWeatherAt(lat, lon)
        fun shown(unit: String) = WatchSteps.temperature(face, unit)
        // Before any tick the face has no weather, so its °C text holds no number.
        assertNull(shown("°C"))

        face.engine.onTimeTick()
        Host.waitFor("the weather") { shown("°C") != null }
        // The weather the face saved in preferences, read back so the shown figure can be compared
        // with its rounded temperature.
        val saved = Gson().fromJson(PreferencesManager.instance.getValue("watch_current_weather", ""), CurrentWeather::class.java)
        val celsius = shown("°C")!!
        assertEquals(saved.temperature.roundToInt(), celsius)
        assertTrue(PreferencesManager.getLocationName(Host.context).isNotEmpty())
        // The centre pixel of the night icon must turn up somewhere among the frame's pixels,
        // which shows that icon was drawn.
        val night = BitmapFactory.decodeResource(Host.context.resources, R.drawable.clear_night).let { it.getPixel(it.width / 2, it.height / 2) }
        val drawn = WatchSteps.frame(face).bitmap.let { IntArray(it.width * it.height).apply { it.getPixels(this, 0, it.width, 0, 0, it.width, it.height) } }
        assertTrue("the night icon", drawn.contains(night))

        val weather = WatchSteps.chooser(611)
        // Request 611 lists the weather settings; after row 503 is tapped the face shows its
        // temperature in °F.
        WatchSteps.tapRow(weather.findViewById(R.id.settingView), getWeatherSettings(weather), 503)
        WatchSteps.waitForFahrenheitOf(face, celsius)
    }
}

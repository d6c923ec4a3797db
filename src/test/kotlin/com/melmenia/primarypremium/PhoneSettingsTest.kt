package com.melmenia.primarypremium

import android.widget.Spinner
import com.melmenia.primarypremium.home.HomeActivity
import com.melmenia.primarypremium.utility.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneSettingsTest {

    @Test
    fun hourFormatAndWeatherUnitChosenOnThePhoneReachTheWatch() {
        Host.startWorkManager()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Host.idle()
        val spinner = home.findViewById<Spinner>(R.id.hourFormatSpinner)!!

        spinner.setSelection(1)
        Host.waitFor("24h sent") { PreferencesManager.instance.getValue("time_format", "0") == "1" }
        spinner.setSelection(0)
        Host.waitFor("12h on the watch") { PreferencesManager.getTimeFormat(Host.context) == 12 }
        assertEquals("0", PreferencesManager.instance.getValue("time_format", "1"))

        val face = WatchSteps.faceWithWeatherAt(-33.92, 18.42)
        face.engine.onTimeTick()
        Host.waitFor("the weather") { WatchSteps.temperature(face, "°C") != null }
        val celsius = WatchSteps.temperature(face, "°C")!!
        home.findViewById<Spinner>(R.id.weatherUnitSpinner)!!.setSelection(1)
        Host.waitFor("Fahrenheit on the watch") { PreferencesManager.getWeatherUnit(Host.context) == 1 }
        WatchSteps.waitForFahrenheitOf(face, celsius)
        Host.stopWorkManager()
    }
}

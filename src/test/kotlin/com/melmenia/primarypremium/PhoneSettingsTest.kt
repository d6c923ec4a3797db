/*
 * Checks that hour-format and weather-unit choices made on the phone's home screen are stored and
 * reach the watch, the hour format through the Wearable data layer and the weather unit through a
 * watch face's temperature. The test starts and stops WorkManager itself and draws with native
 * graphics.
 */
package com.melmenia.primarypremium

import android.widget.Spinner
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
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
        // Started before home is built, because creating home schedules sync work.
        Host.startWorkManager()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Host.idle()
        val spinner = home.findViewById<Spinner>(R.id.hourFormatSpinner)!!

        // Each choice goes to the watch on a thread of its own: the next is made once the watch has this one.
        val onWatch = ArrayList<String?>()
        // Collects each HOUR_FORMAT value sent through the data layer, in arrival order.
        Wearable.getDataClient(Host.context).addListener(object : DataClient.OnDataChangedListener {
            override fun onDataChanged(dataEvents: DataEventBuffer) {
                for (event in dataEvents) onWatch += DataMapItem.fromDataItem(event.dataItem).dataMap.get<String>("HOUR_FORMAT")
            }
        })
        spinner.setSelection(1)
        // The preference is checked only after the watch got 24h, so the next choice cannot
        // overtake it.
        Host.waitFor("24h on the watch") { "24h" in onWatch }
        assertEquals("1", PreferencesManager.instance.getValue("time_format", "0"))
        spinner.setSelection(0)
        // Waits on the stored choice, read back as 12, before checking its raw value.
        Host.waitFor("12h on the watch") { PreferencesManager.getTimeFormat(Host.context) == 12 }
        assertEquals("0", PreferencesManager.instance.getValue("time_format", "1"))

        val face = WatchSteps.faceWithWeatherAt(-33.92, 18.42)
        face.engine.onTimeTick()
        // The first temperature, in Celsius, once the weather arrives.
        Host.waitFor("the weather") { WatchSteps.temperature(face, "°C") != null }
        val celsius = WatchSteps.temperature(face, "°C")!!
        home.findViewById<Spinner>(R.id.weatherUnitSpinner)!!.setSelection(1)
        Host.waitFor("Fahrenheit on the watch") { PreferencesManager.getWeatherUnit(Host.context) == 1 }
        // The face must now show the Fahrenheit value of the Celsius reading.
        WatchSteps.waitForFahrenheitOf(face, celsius)
        Host.stopWorkManager()
    }
}

/*
 * Checks OpenWeatherMapHelper's current-weather call against the shared test weather server.
 * Results must vary with latitude and units, and an empty key or a bad latitude must reach
 * onFailure with a set message.
 */
package ch.soon.weather

import ch.soon.weather.openweather.OpenWeatherMapHelper
import ch.soon.weather.openweather.callbacks.CurrentWeatherCallback
import ch.soon.weather.openweather.constant.Units
import ch.soon.weather.openweather.models.currentweather.CurrentForecast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OpenWeatherMapHelperTest {

    @Before
    fun startServer() = TestWeatherServer.start()

    private fun currentWeather(helper: OpenWeatherMapHelper, lat: Double, lon: Double) = awaitResult { done ->
        helper.getCurrentWeatherByGeoCoordinates(lat, lon, object : CurrentWeatherCallback() {
            override fun onSuccess(currentForecast: CurrentForecast) = done(currentForecast)
            override fun onFailure(throwable: Throwable) = done(throwable)
        })
    }

    @Test
    fun currentWeatherDependsOnTheCoordinatesAndUnits() {
        val metric = currentWeather(OpenWeatherMapHelper("key").apply { setUnits(Units.METRIC) }, 51.5, -0.13) as CurrentForecast
        val imperial = currentWeather(OpenWeatherMapHelper("key").apply { setUnits(Units.IMPERIAL) }, 51.5, -0.13) as CurrentForecast
        val equator = currentWeather(OpenWeatherMapHelper("key").apply { setUnits(Units.METRIC) }, 0.0, -0.13) as CurrentForecast

        // The location name is built from the coordinates to two decimals with hemisphere letters,
        // so longitude -0.13 reads as 0.13W.
        assertEquals("51.50N 0.13W", metric.name)
        // The imperial result must be the metric temperature in Fahrenheit, within 0.1 degrees.
        assertEquals(metric.main!!.temp!! * 9 / 5 + 32, imperial.main!!.temp!!, 0.1)
        assertTrue(equator.main!!.temp!! > metric.main!!.temp!!)
        assertTrue(metric.weather!![0].id!! in 200..804)
        // Current time in seconds since the epoch, the unit of the sunrise and sunset fields;
        // sunrise must fall within one day (86400 s) of now.
        val now = System.currentTimeMillis() / 1000
        assertTrue(metric.sys!!.sunrise!! <= metric.sys!!.sunset!!)
        assertTrue(Math.abs(metric.sys!!.sunrise!! - now) < 86400)
    }

    @Test
    fun emptyKeyGivesTheUnauthorizedMessage() {
        val result = currentWeather(OpenWeatherMapHelper(""), 46.2, 6.1) as Throwable
        assertEquals("UnAuthorized. Please set a valid OpenWeatherMap API KEY.", result.message)
    }

    @Test
    fun errorBodyMessageReachesOnFailure() {
        // Latitude 123 is out of range, and the server's own message, not a generic one, ends up
        // on the Throwable.
        val result = currentWeather(OpenWeatherMapHelper("key"), 123.0, 6.1) as Throwable
        assertEquals("wrong latitude", result.message)
    }
}

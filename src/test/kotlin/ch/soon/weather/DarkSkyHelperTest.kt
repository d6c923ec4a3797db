/*
 * Checks DarkSkyHelper against the shared test weather server, which the Before hook starts once
 * per run. One test compares forecasts across latitudes and unit systems. The others check that an
 * empty key and an out-of-range latitude reach onFailure with the expected messages.
 */
package ch.soon.weather

import ch.soon.weather.darksky.DarkSkyHelper
import ch.soon.weather.darksky.callbacks.DSAllWeatherCallback
import ch.soon.weather.darksky.callbacks.DSCurrentWeatherCallback
import ch.soon.weather.darksky.constant.DsUnits
import ch.soon.weather.darksky.models.DSCurrentForecast
import ch.soon.weather.darksky.models.WeatherForecast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DarkSkyHelperTest {

    @Before
    fun startServer() = TestWeatherServer.start()

    /**
     * Wraps getAllWeather so a test gets back either the forecast or the Throwable and casts it to
     * the type it expects.
     */
    private fun allWeather(helper: DarkSkyHelper, lat: Double, lon: Double) = awaitResult { done ->
        helper.getAllWeather(lat, lon, object : DSAllWeatherCallback {
            override fun onSuccess(forecast: WeatherForecast) = done(forecast)
            override fun onFailure(throwable: Throwable) = done(throwable)
        })
    }

    @Test
    fun forecastDependsOnTheCoordinatesAndUnits() {
        val metric = DarkSkyHelper("key").apply { setUnits(DsUnits.METRIC) }
        val equator = allWeather(metric, 0.0, 10.0) as WeatherForecast
        val north = allWeather(metric, 60.0, 10.0) as WeatherForecast
        // Same place as north but in imperial units, so its temperature must equal the metric one
        // converted; for example 10 °C gives 10 * 9 / 5 + 32 = 50 °F.
        val imperial = allWeather(DarkSkyHelper("key").apply { setUnits(DsUnits.IMPERIAL) }, 60.0, 10.0) as WeatherForecast

        assertEquals(60.0, north.latitude, 0.0)
        assertTrue(equator.currently.temperature > north.currently.temperature)
        assertEquals(north.currently.temperature * 9 / 5 + 32, imperial.currently.temperature, 0.1)
        // Expects 49 hourly and 8 daily entries, with each day's sunrise no later than its sunset.
        assertEquals(49, north.hourly.hourlyData.size)
        assertEquals(8, north.daily.data.size)
        assertTrue(north.daily.data.all { it.sunriseTime <= it.sunsetTime })
    }

    @Test
    fun emptyKeyGivesTheUnauthorizedMessage() {
        val result = allWeather(DarkSkyHelper(""), 46.2, 6.1) as Throwable
        assertEquals("UnAuthorized. Please set a valid Dark Sky API KEY.", result.message)
    }

    @Test
    fun errorBodyMessageReachesOnFailure() {
        val result = awaitResult { done ->
            DarkSkyHelper("key").getCurrentWeather(123.0, 6.1, object : DSCurrentWeatherCallback {
                override fun onSuccess(currently: DSCurrentForecast) = done(currently)
                override fun onFailure(throwable: Throwable) = done(throwable)
            })
        }
        assertEquals("The given location is invalid.", (result as? Throwable)?.message)
    }
}

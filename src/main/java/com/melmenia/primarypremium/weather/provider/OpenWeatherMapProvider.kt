/*
 * Fetches only current conditions through OpenWeatherMapHelper, converts them with
 * toCurrentWeather, refreshes DayPartManager with that reading's sunrise and sunset, and passes
 * the reading to the listener. setUnits configures only the helper, because the conversion takes
 * no unit argument. A failure is printed and never reaches the listener.
 */
package com.melmenia.primarypremium.weather.provider

import ch.soon.weather.openweather.OpenWeatherMapHelper
import ch.soon.weather.openweather.callbacks.CurrentWeatherCallback
import ch.soon.weather.openweather.constant.Units
import ch.soon.weather.openweather.models.currentweather.CurrentForecast
import com.melmenia.primarypremium.weather.DayPartManager
import com.melmenia.primarypremium.weather.toCurrentWeather

class OpenWeatherMapProvider: IWeatherProvider {
    private val TAG = OpenWeatherMapProvider::class.java.simpleName
    val OPEN_WEATHER_API_KEY = "YOUR_OPEN_WEATHER_API_KEY"
    override var weatherUpdateListener: IWeatherProvider.OnWeatherUpdateListener? = null

    private val openWeatherMapHelper: OpenWeatherMapHelper =  OpenWeatherMapHelper(OPEN_WEATHER_API_KEY)

    override fun setLang(lang: String) {

    }

    override fun setUnits(units: Int) {
        // Only 1 maps to imperial; any other value falls back to metric.
        when(units) {
            1 -> {
                openWeatherMapHelper.setUnits(Units.IMPERIAL)
            }
            else -> {
                openWeatherMapHelper.setUnits(Units.METRIC)
            }
        }
    }

    override fun updateWeather(lat: Double, lon: Double) {
        // Only current conditions are requested, so no hourly entries exist here to receive a
        // partOfDay.
        openWeatherMapHelper.getCurrentWeatherByGeoCoordinates(lat, lon, object : CurrentWeatherCallback() {
            override fun onSuccess(currentForecast: CurrentForecast) {
                val data = currentForecast.toCurrentWeather()
                // Cleared only on success, so a failed request keeps the last day/night data.
                DayPartManager.reset()
                // Day/night data is added only when both times are non-null; the listener is
                // notified either way.
                if (data.sunrise != null && data.sunset != null) DayPartManager.addDayNightData(data.sunrise!!, data.sunset!!)

                weatherUpdateListener?.onCurrentWeatherUpdated(data)
            }

            override fun onFailure(throwable: Throwable) {
                throwable.printStackTrace()
            }
        })
    }


    override fun doOnDestroy() {

    }


}

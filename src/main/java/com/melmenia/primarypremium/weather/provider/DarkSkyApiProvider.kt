/*
 * Fetches a full forecast through DarkSkyHelper but passes only its current reading to the
 * listener. setUnits sets the helper's units and also stores currentUnit, which the success
 * callback hands to toAllWeather, so units should be set before updateWeather. On success, the
 * daily sunrise/sunset pairs replace DayPartManager's data, and then each hourly entry gets its
 * partOfDay.
 */
package com.melmenia.primarypremium.weather.provider

import android.util.Log
import ch.soon.weather.darksky.DarkSkyHelper
import ch.soon.weather.darksky.callbacks.DSAllWeatherCallback
import ch.soon.weather.darksky.constant.DsUnits
import ch.soon.weather.darksky.models.WeatherForecast
import com.melmenia.primarypremium.weather.DayPartManager
import com.melmenia.primarypremium.weather.model.DailyWeather
import com.melmenia.primarypremium.weather.toAllWeather

class DarkSkyApiProvider: IWeatherProvider {
    private val TAG = DarkSkyApiProvider::class.java.simpleName
    val DARK_SKY_API_KEY = "YOUR_DARK_SKY_API_KEY"
    override var weatherUpdateListener: IWeatherProvider.OnWeatherUpdateListener? = null

    private val darkSkyApiHelper: DarkSkyHelper = DarkSkyHelper(DARK_SKY_API_KEY)
    /**
     * setUnits stores the value as given, and toAllWeather receives it as is.
     */
    var currentUnit: Int = 2

    override fun setLang(lang: String) {

    }

    override fun setUnits(units: Int) {
        currentUnit = units
        // Only 1 maps to imperial; every other value, including 0 or a negative, falls back to
        // metric.
        when(units) {
            1 -> {
                darkSkyApiHelper.setUnits(DsUnits.IMPERIAL)
            }
            else -> {
                darkSkyApiHelper.setUnits(DsUnits.METRIC)
            }
        }
    }

    override fun updateWeather(lat: Double, lon: Double) {
        darkSkyApiHelper.getAllWeather(lat, lon, object : DSAllWeatherCallback {
            override fun onSuccess(forecast: WeatherForecast) {
                Log.i(TAG, "Getting new data")
                val allWeather = forecast.toAllWeather(currentUnit)
                // Reloaded before the loop below, so each getPartOfDay call runs after this
                // forecast's days are added.
                setSunriseSunset(allWeather.daily)
                for (hour in allWeather.hourly) {
                    hour.partOfDay = DayPartManager.getPartOfDay(hour.date)
                }
                // The hourly partOfDay values stay on this allWeather object; only the current
                // reading goes out.
                weatherUpdateListener?.onCurrentWeatherUpdated(allWeather.current)
            }

            override fun onFailure(throwable: Throwable) {
                // The listener is not called, and DayPartManager keeps whatever it held before.
                throwable.printStackTrace()
            }

        })
    }

    private fun setSunriseSunset(dailyWeatherList: ArrayList<DailyWeather>) {
        // Cleared first so days from an earlier forecast are dropped; an empty list leaves it
        // empty.
        DayPartManager.reset()
        for (dailyWeather in dailyWeatherList) {
            DayPartManager.addDayNightData(
                dailyWeather.sunrise,
                dailyWeather.sunset
            )
        }
    }

    override fun doOnDestroy() {

    }

}

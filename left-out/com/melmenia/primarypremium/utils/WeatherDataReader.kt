/*
 * Restores the last saved temperature and condition from preferences into weatherInfo, but only
 * while the saved update time is within the configured interval; otherwise weatherInfo keeps its
 * defaults.
 */
package com.melmenia.primarypremium.utils

import android.content.Context

import com.melmenia.primarypremium.PreferencesManager
import com.melmenia.primarypremium.model.WeatherInfo

class WeatherDataReader(appContext: Context) {
    private val TAG = this.javaClass.simpleName
    private var weatherInfo: WeatherInfo = WeatherInfo()
    private var location: String = ""

    init {
        PreferencesManager.initializeInstance(appContext)
        val lastUpdated = PreferencesManager.getInstance().getValue("weather_last_updated", "0").toLong()
        // Interval is stored in hours
        val intervalTime = PreferencesManager.getInstance().getValue("weather_interval_value", "1").toInt() * 60 * 60 * 1000
        // With the default "1", intervalTime is 3,600,000 ms, so values saved 30 minutes ago are
        // reused and values saved two hours ago are not.
        if (System.currentTimeMillis() - lastUpdated < intervalTime) {
            weatherInfo.weather = PreferencesManager.getInstance().getValue("temperature", "0").toInt()
            weatherInfo.weatherCondition = PreferencesManager.getInstance().getValue("temperature_condition", "0").toInt()
        }
    }

    /**
     * True only when NetworkUtil reports both location on and a connection present.
     */
    private fun hasLocationPermission(context: Context): Boolean{
        return NetworkUtil().isLocationOn(context) && NetworkUtil().isConnected(context)
    }
}

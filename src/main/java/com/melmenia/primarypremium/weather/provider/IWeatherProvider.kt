/*
 * Defines the contract each weather source follows: callers set units and language, call
 * updateWeather with coordinates, and receive a CurrentWeather through the listener. The shown
 * providers call the listener either directly or from a request callback.
 */
package com.melmenia.primarypremium.weather.provider

import com.melmenia.primarypremium.weather.model.CurrentWeather

interface IWeatherProvider {

    var weatherUpdateListener: OnWeatherUpdateListener?

    public interface OnWeatherUpdateListener {
        fun onCurrentWeatherUpdated(currentWeather: CurrentWeather)
    }

    fun setUnits(units:Int)

    fun setLang(lang:String)

    fun updateWeather(lat:Double, lon:Double)

    fun doOnDestroy()
}

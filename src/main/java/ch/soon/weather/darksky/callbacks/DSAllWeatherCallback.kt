/*
 * Receives a whole forecast on success, or a Throwable on failure.
 */
package ch.soon.weather.darksky.callbacks

import ch.soon.weather.darksky.models.WeatherForecast

interface DSAllWeatherCallback {
    fun onSuccess(forecast: WeatherForecast)
    fun onFailure(throwable: Throwable)
}

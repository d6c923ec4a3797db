/*
 * Receives the hourly section from either hourly fetch, or a Throwable.
 */
package ch.soon.weather.darksky.callbacks

import ch.soon.weather.darksky.models.DSHourlyForecast

interface DSHourlyWeatherCallback {
    fun onSuccess(hourlyForecast: DSHourlyForecast)
    fun onFailure(throwable: Throwable)
}

/*
 * Receives only the daily section of a forecast, or a Throwable.
 */
package ch.soon.weather.darksky.callbacks

import ch.soon.weather.darksky.models.DSDailyForecast

interface DSDailyWeatherCallback {
    fun onSuccess(dailyForecast: DSDailyForecast)
    fun onFailure(throwable: Throwable)
}

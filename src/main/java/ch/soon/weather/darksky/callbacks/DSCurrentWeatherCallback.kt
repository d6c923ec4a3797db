/*
 * Receives only the currently section of a forecast, or a Throwable.
 */
package ch.soon.weather.darksky.callbacks

import ch.soon.weather.darksky.models.DSCurrentForecast

interface DSCurrentWeatherCallback {
    fun onSuccess(currently: DSCurrentForecast)
    fun onFailure(throwable: Throwable)
}

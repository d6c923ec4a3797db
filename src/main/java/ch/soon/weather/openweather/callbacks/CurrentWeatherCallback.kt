package ch.soon.weather.openweather.callbacks

import ch.soon.weather.openweather.models.currentweather.CurrentForecast

/**
 * Gets the current weather, or a Throwable on any error.
 */
abstract class CurrentWeatherCallback {
    abstract fun onSuccess(currentForecast: CurrentForecast)
    abstract fun onFailure(throwable: Throwable)
}

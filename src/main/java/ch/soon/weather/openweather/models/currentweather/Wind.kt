/*
 * Wind object of the current-weather response; either value stays null when the JSON omits it.
 */
package ch.soon.weather.openweather.models.currentweather

data class Wind(
    val speed: Double?,
    val deg: Double?
)
